/*
 * Shows one sorted list of countries with their phone codes and returns the tapped entry to the
 * caller as an activity result. The list comes from the intent when one is passed; otherwise it is
 * built from AddressRecord.cachedAddresses or the region JSON, copied without the "Other" entry
 * and without children. A tap puts the phone code and image link into the result intent and
 * finishes the screen.
 */
package com.module.circle.account.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ListUtils;
import com.module.base.application.BaseActivity;
import com.module.base.main.ui.CommonDividerLinearItemDecoration;
import com.module.base.widget.recyclerview.BaseRecyclerAdapter;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.circle.R;

import java.util.ArrayList;
import java.util.List;

public class CountryAddressActivity extends BaseActivity implements View.OnClickListener, CommonDividerLinearItemDecoration.IDrawLineReferee {
    private IRecyclerView recyclerView;
    private ImageButton backButton;
    private CountryAddressActivity.AddressAdapter adapter;
    // 当前展示的Adresses， 默认是展示 国家和地区
    private List<AccountAddressActivity.Address> addresses = null;
    private long lastClickTime;
    private LinearLayoutManager layoutManager;
    /**
     * Taps within 500 ms of the last accepted tap are ignored, as in AccountAddressActivity.
     */
    private AccountAddressActivity.OnAddressItemClickListener itemClickListener = new AccountAddressActivity.OnAddressItemClickListener() {
        @Override
        public void onItemClick(View v, @NonNull AccountAddressActivity.Address address) {
            //防止快速重复点击
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - lastClickTime < 500) {
                LogFactory.createLog("#NewsFeed").i("click in TimeInterval:%s", currentTimeMillis - CountryAddressActivity.this.lastClickTime < 500);
                return;
            }
            CountryAddressActivity.this.lastClickTime = currentTimeMillis;
            Intent data = new Intent();
            // The phone code goes under the NAME key and the image link under the LINK key.
            data.putExtra("KEY_ADDRESS_DATA_NAME", address.getCountryPhoneCode());
            data.putExtra("KEY_ADDRESS_DATA_LINK", address.getCountryImgLink());
            // When the screen was opened through start, the caller receives this with request code
            // 20000 in onActivityResult.
            CountryAddressActivity.this.setResult(Activity.RESULT_OK, data);
            CountryAddressActivity.this.finish();
        }
    };

    private void loadAddresses() {
        // A non-empty list from the intent is shown as given, without removing "Other".
        if (ListUtils.isEmpty(addresses)) {
            //没有选定的地址，说明当前显示的设置国家/地区
            if (ListUtils.isEmpty(AddressRecord.cachedAddresses)) {
                long start = System.currentTimeMillis();
                String data = AddressRecord.readRegionData(this);
                LogFactory.createLog()
                        .i("read file from assets cost %s ms", (System.currentTimeMillis() - start));
                if (TextUtils.isEmpty(data)) {
                    // With no data the adapter keeps the empty list set up in initData.
                    return;
                }
                // The parsed list is copied so that its rows carry no children and show no arrow.
                addresses = AccountAddressActivity.Address.copyListWithoutOther(AccountAddressActivity.Address.Parser.parseJson(data));
            } else {
                addresses = AccountAddressActivity.Address.copyListWithoutOther(AddressRecord.cachedAddresses);
            }
        }
        adapter.setAddresses(addresses);
    }

    /**
     * Must run after initData, which creates the adapter and the layoutManager used by addDivider.
     */
    private void initViews() {
        recyclerView = findViewById(R.id.search_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        backButton = findViewById(R.id.top_left);
        backButton.setOnClickListener(this);
        addDivider();
    }

    private boolean initData(Bundle savedInstanceState) {
        // After recreation the intent is not read and no state is saved, so the list starts empty
        // and loadAddresses rebuilds it from the cache or the file.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                addresses = intent.getParcelableArrayListExtra("K_BUNDLE_ADDRESS");
            }
        }
        if (addresses == null) {
            addresses = new ArrayList<>();
        }
        adapter = new AddressAdapter(addresses, this);
        adapter.setItemClickListener(itemClickListener);
        layoutManager = new LinearLayoutManager(this);

        return true;
    }

    private void addDivider() {
        int dp2px = DensityUtils.dp2px(this, 19);
        // Same divider setup as in AccountAddressActivity: 19 dp converted to pixels, a vertical
        // manager so 2 is passed, and this activity as the referee.
        RecyclerView.ItemDecoration divider = new CommonDividerLinearItemDecoration(layoutManager.canScrollVertically() ?
                2 : 1,
                ContextCompat.getDrawable(this, R.drawable.linear_address_itemdecoration), false, false,
                dp2px, 0, this);
        recyclerView.addItemDecoration(divider);
    }

    /**
     * Request code 20000 identifies this picker's result in the caller.
     */
    public static void start(Activity context, ArrayList<AccountAddressActivity.Address> address) {
        Intent intent = new Intent(context, CountryAddressActivity.class);
        intent.putParcelableArrayListExtra("K_BUNDLE_ADDRESS", address);
        context.startActivityForResult(intent, 20000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_activity_account_address);
        if (!initData(savedInstanceState)) {
            return;
        }
        initViews();
        loadAddresses();
    }

    @Override
    public boolean isDisableLine(int position) {
        // Returns true at the end of a letter group: with groups A, B, B, position 0 gives true, 1
        // gives false and the last row gives false.
        if (adapter.getItemCount() == 0) {
            return false;
        }
        if (position < addresses.size() - 1) {
            AccountAddressActivity.Address current = addresses.get(position);
            return !TextUtils.isEmpty(current.getGroup()) && !current.getGroup().equals(addresses.get(position + 1)
                    .getGroup());
        } else {
            return position != addresses.size() - 1;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_left) {
            finish();
        }
    }

    public static class AddressAdapter extends BaseRecyclerAdapter implements View.OnClickListener {
        private List<AccountAddressActivity.Address> addresses;
        private LayoutInflater inflater;
        private AccountAddressActivity.OnAddressItemClickListener itemClickListener;
        private Context context;

        public AddressAdapter(List<AccountAddressActivity.Address> addresses, Context context) {
            this.addresses = addresses;
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        /**
         * Replaces the list reference and redraws all rows.
         */
        public void setAddresses(List<AccountAddressActivity.Address> addresses) {
            this.addresses = addresses;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.circle_item_account_address, parent, false);
            return new CountryAddressActivity.AddressViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((CountryAddressActivity.AddressViewHolder) holder, addresses.get(position), position);
        }

        @Override
        public int getItemCount() {
            return addresses.size();
        }

        private void bindItem(CountryAddressActivity.AddressViewHolder holder, AccountAddressActivity.Address address, int position) {
            // The header letter appears only on the first row of each run of equal non-empty
            // groups.
            boolean needDrawGroup = !TextUtils.isEmpty(address.getGroup()) && (position == 0 || !address.getGroup().equals(addresses.get(position - 1)
                    .getGroup()));
            if (needDrawGroup) {
                holder.letterView.setVisibility(View.VISIBLE);
                holder.letterView.setText(address.getGroup());
            } else {
                holder.letterView.setVisibility(View.GONE);
            }

            // Lists built by copyListWithoutOther have null children, so the arrow stays hidden; a
            // list from the intent may still carry children.
            if (ListUtils.isEmpty(address.getChildren())) {
                holder.arrowView.setVisibility(View.GONE);
            } else {
                holder.arrowView.setVisibility(View.VISIBLE);
            }
            holder.itemView.setTag(R.id.circle_item_tag, address);
            holder.itemView.setOnClickListener(this);
            // Example: esName "X" with phone code "12" shows as "X( +12)", and an empty code shows
            // "X( +)".
            String nameStr = address.getEsName() + "( +" + address.getCountryPhoneCode() + ")";
            holder.nameView.setText(nameStr);
        }

        @Override
        public void onClick(View v) {
            // The tag set in bindItem supplies the tapped Address.
            Object tag = v.getTag(R.id.circle_item_tag);
            if (itemClickListener != null && tag != null) {
                itemClickListener.onItemClick(v, (AccountAddressActivity.Address) tag);
            }
        }

        public void setItemClickListener(AccountAddressActivity.OnAddressItemClickListener listener) {
            this.itemClickListener = listener;
        }
    }

    /**
     * Uses the same row layout and view ids as the holder in AccountAddressActivity.
     */
    public static class AddressViewHolder extends RecyclerView.ViewHolder {
        private TextView letterView;
        private TextView nameView;
        private ImageView arrowView;

        public AddressViewHolder(@NonNull View itemView) {
            super(itemView);
            letterView = itemView.findViewById(R.id.address_group_letter);
            nameView = itemView.findViewById(R.id.address_name);
            arrowView = itemView.findViewById(R.id.address_arow);
        }
    }
}
