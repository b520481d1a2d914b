/*
 * Lets the user drill down a region tree one screen per level and then broadcast the chosen path.
 * Each screen shows one level of the tree, sorted into letter groups. Tapping a node with children
 * caches those children in AddressRecord.addressCache under its esName and opens a new instance
 * that carries the chain of picked nodes; the new screen finds its list by the esName of that
 * chain's leaf. Tapping a leaf appends it to the chain, posts the chain through EventEye as
 * ACTION_CHOOSE_ADDRESS and finishes every registered screen. The top level comes from
 * AddressRecord.cachedAddresses, or from the region JSON read and parsed here when that list is
 * empty.
 */
package com.module.circle.account.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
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

import com.alnedex.core.event.EventEye;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ListUtils;
import com.module.base.application.BaseActivity;
import com.module.base.main.ui.CommonDividerLinearItemDecoration;
import com.module.base.widget.recyclerview.BaseRecyclerAdapter;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.circle.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own divider referee, so rows are judged in isDisableLine, and handles the back
 * button in onClick.
 */
public class AccountAddressActivity extends BaseActivity implements View.OnClickListener, CommonDividerLinearItemDecoration.IDrawLineReferee {
    private IRecyclerView recyclerView;
    private ImageButton backButton;
    private AddressAdapter adapter;
    // 当前展示的Adresses， 默认是展示 国家和地区
    private List<Address> addresses = new ArrayList<>();
    /**
     * Time of the last accepted tap, used to drop taps that come within 500 ms of it.
     */
    private long lastClickTime;
    // 选中的地址，包含所有的合并在一起的地址
    private Address selectedAddress;
    private LinearLayoutManager layoutManager;
    /**
     * Example: picking A (which has children) on the top screen caches A's children under "A" and
     * opens a screen with chain A; picking B (which has children) there opens chain A→B; picking
     * leaf C then posts A→B→C.
     */
    private OnAddressItemClickListener itemClickListener = new OnAddressItemClickListener() {
        @Override
        public void onItemClick(View v, @NonNull Address address) {
            long currentTimeMillis = System.currentTimeMillis();
            // Only accepted taps move lastClickTime, so taps at 0, 200, 400 and 600 ms let through
            // the ones at 0 and 600.
            if (currentTimeMillis - lastClickTime < 500) {
                LogFactory.createLog("#NewsFeed").i("click in TimeInterval:%s", currentTimeMillis - lastClickTime < 500);
                return;
            }
            lastClickTime = currentTimeMillis;
            // A node with no children ends the pick.
            if (ListUtils.isEmpty(address.getChildren())) {
                Bundle bundle = new Bundle();
                // On the top screen the leaf alone is the whole chain; otherwise attachChild hangs
                // it under the deepest node of this screen's chain, which changes selectedAddress
                // in place.
                if (selectedAddress == null) {
                    selectedAddress = address;
                } else {
                    Address.attachChild(selectedAddress, address);
                }
                bundle.putParcelable("K_BUNDLE_ADDRESS", selectedAddress);
                EventEye.notifyObservers("ACTION_CHOOSE_ADDRESS", null, bundle);
                // Closes every screen in AddressRecord.activities, this one included; as the last
                // one is destroyed, removeActivity clears the shared child cache.
                AddressRecord.finishAll();
            } else {
                // 缓存子地址，供下一级页面按名称读取
                AddressRecord.addressCache.put(address.getEsName(), ListUtils.copy(address.getChildren()));
                Address previous;
                if (selectedAddress != null) {
                    // The chain is deep-copied so that attaching below leaves this screen's own
                    // selectedAddress unchanged in case the user comes back here.
                    previous = copyChain(selectedAddress);
                } else {
                    previous = null;
                }
                // The clone is shallow, but attachChild only sets the copy's children field to
                // null, so the node in the displayed list keeps its children.
                Address copy = (Address) address.clone();
                // copy is hung under the deepest node of previous and the root of previous is
                // passed on, or copy itself when previous was null.
                Address attached = Address.attachChild(previous, copy);
                // The root is passed rather than the attach point, so the next screen receives the
                // full path.
                startWithAddress(AccountAddressActivity.this, previous != null ? previous : attached);
            }
        }
    };

    /**
     * Picks this screen's list: the top level when no chain was given, otherwise the cached
     * children of the chain's leaf.
     */
    private void loadAddresses() {
        // 没有选定的地址，说明当前显示的设置国家/地区
        if (selectedAddress == null) {
            // An empty shared list means the background load has not filled it yet, so the file is
            // read and parsed on this thread.
            if (ListUtils.isEmpty(AddressRecord.cachedAddresses)) {
                long start = System.currentTimeMillis();
                String data = AddressRecord.readRegionData(this);
                LogFactory.createLog()
                        .i("read file from assets cost %s ms", (System.currentTimeMillis() - start));
                // With no data the method returns before registering this screen, and the adapter
                // keeps the empty initial list.
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                addresses = Address.Parser.parseJson(data);
            } else {
                addresses = AddressRecord.cachedAddresses;
            }
        } else {
            String leafEsName = Address.getLeafEsName(selectedAddress);
            // Reads the children that the tap on the previous screen cached under this leaf's
            // esName.
            addresses = AddressRecord.addressCache.get(leafEsName);
        }
        // Registering lets finishAll close this screen once a leaf is picked on any level of the
        // stack.
        AddressRecord.activities.add(this);
        adapter.setAddresses(addresses);
    }

    /**
     * Needs initData to have run first, because the adapter and the layoutManager used by
     * addDivider are created there.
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

    /**
     * The chain is read from the intent on a fresh start and from the saved state after
     * recreation. This method always returns true.
     */
    private boolean initData(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                selectedAddress = intent.getParcelableExtra("K_BUNDLE_ADDRESS");
            }
        } else {
            selectedAddress = savedInstanceState.getParcelable("K_BUNDLE_ADDRESS");
        }
        // The adapter starts on the empty initial list; loadAddresses swaps in the real one.
        adapter = new AddressAdapter(addresses, this);
        adapter.setItemClickListener(itemClickListener);
        // This manager is only queried in addDivider; the RecyclerView gets its own manager in
        // initViews.
        layoutManager = new LinearLayoutManager(this);

        return true;
    }

    private void addDivider() {
        // The 19 dp value is converted to pixels for this screen's density before it is handed to
        // the decoration.
        int dp2px = DensityUtils.dp2px(this, 19);
        // A default LinearLayoutManager is vertical, so canScrollVertically is true and 2 is
        // passed; this activity is the referee consulted through isDisableLine.
        RecyclerView.ItemDecoration divider = new CommonDividerLinearItemDecoration(layoutManager.canScrollVertically() ?
                2 : 1,
                ContextCompat.getDrawable(this, R.drawable.linear_address_itemdecoration), false, false,
                dp2px, 0, this);
        recyclerView.addItemDecoration(divider);
    }

    public static void startWithAddress(Activity activity, Address address) {
        Intent intent = new Intent(activity, AccountAddressActivity.class);
        // The cast selects the Parcelable overload of putExtra; Address is also Serializable, so
        // without the cast the call would be ambiguous.
        intent.putExtra("K_BUNDLE_ADDRESS", (Parcelable) address);
        activity.startActivity(intent);
    }

    /**
     * Opens the top level with no chain.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AccountAddressActivity.class));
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
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Saving the chain lets initData restore it from the state bundle after recreation.
        outState.putParcelable("K_BUNDLE_ADDRESS", selectedAddress);
        super.onSaveInstanceState(outState);
    }

    /**
     * Clones each node recursively and puts the copies into new lists, because clone alone would
     * share the children list.
     */
    private static Address copyChain(Address address) {
        Address copy = (Address) address.clone();
        if (!ListUtils.isEmpty(address.getChildren())) {
            List<Address> children = new ArrayList<>();
            for (Address child : address.getChildren()) {
                children.add(copyChain(child));
            }
            copy.setChildren(children);
        }
        return copy;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When this was the last registered screen, removeActivity also clears the shared child
        // cache.
        AddressRecord.removeActivity(this);
    }

    @Override
    public boolean isDisableLine(int position) {
        if (adapter.getItemCount() == 0) {
            return false;
        }
        if (position < addresses.size() - 1) {
            Address current = addresses.get(position);
            // A row with an empty group gives false here.
            return !TextUtils.isEmpty(current.group) && !current.group.equals(addresses.get(position + 1).group);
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

    /**
     * Called from adapter rows; each picker screen supplies its own implementation.
     */
    public interface OnAddressItemClickListener {
        void onItemClick(View view, @NonNull Address address);
    }

    /**
     * Binds each Address to a row; the row view is the click target and carries its Address as a
     * tag.
     */
    public static class AddressAdapter extends BaseRecyclerAdapter implements View.OnClickListener {
        private List<Address> addresses;
        private LayoutInflater inflater;
        private OnAddressItemClickListener itemClickListener;
        private Context context;

        public AddressAdapter(List<Address> addresses, Context context) {
            this.addresses = addresses;
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        /**
         * Replaces the list reference without copying it and redraws all rows.
         */
        public void setAddresses(List<Address> addresses) {
            this.addresses = addresses;
            notifyDataSetChanged();
        }

        public void setItemClickListener(OnAddressItemClickListener listener) {
            this.itemClickListener = listener;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.circle_item_account_address, parent, false);
            return new AddressViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((AddressViewHolder) holder, addresses.get(position), position);
        }

        @Override
        public int getItemCount() {
            return addresses.size();
        }

        private void bindItem(AddressViewHolder holder, Address address, int position) {
            // The letter header shows only on the first row of each run of equal non-empty groups.
            // Example with groups A, A, B: rows 0 and 2 show A and B, and row 1 hides it.
            boolean needDrawGroup = !TextUtils.isEmpty(address.group) && (position == 0 || !address.group.equals(addresses.get(position - 1).group));
            if (needDrawGroup) {
                holder.letterView.setVisibility(View.VISIBLE);
                holder.letterView.setText(address.group);
            } else {
                holder.letterView.setVisibility(View.GONE);
            }

            // The arrow marks nodes that open another level.
            if (ListUtils.isEmpty(address.children)) {
                holder.arrowView.setVisibility(View.GONE);
            } else {
                holder.arrowView.setVisibility(View.VISIBLE);
            }
            // The tag is how onClick finds the row's current Address after recycling rebinds the
            // view.
            holder.itemView.setTag(R.id.circle_item_tag, address);
            holder.itemView.setOnClickListener(this);
            holder.nameView.setText(address.esName);
        }

        @Override
        public void onClick(View v) {
            Object tag = v.getTag(R.id.circle_item_tag);
            // Clicks do nothing until a listener is set, or on a view that carries no tag.
            if (itemClickListener != null && tag != null) {
                itemClickListener.onItemClick(v, (Address) tag);
            }
        }
    }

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

    /**
     * One node of the region tree, also used as a chain of picks with one child per level;
     * Parcelable carries it between screens, with children nested recursively.
     */
    public static class Address implements Parcelable, Serializable, Cloneable, Comparable {
        private String key;
        private String esName;
        private String chName;
        private int parentId;
        private int id;
        private List<Address> children;
        /**
         * Set by the parser to the first letter A–Z of esName, or to "#".
         */
        private String group;
        private String countryImgLink;
        private String countryPhoneCode;

        public String getCountryImgLink() {
            return countryImgLink;
        }

        public String getCountryPhoneCode() {
            return countryPhoneCode;
        }

        public String getGroup() {
            return group;
        }

        public int getId() {
            return id;
        }

        public String getEsName() {
            return esName;
        }

        public List<Address> getChildren() {
            return children;
        }

        public void setChildren(List<Address> children) {
            this.children = children;
        }

        /**
         * Puts letter groups before "#", then orders by esName ignoring case; because letter
         * groups come from esName's first letter, this also keeps rows in group order. Example:
         * "alpha", "Beta" and "9x" sort as alpha, Beta, 9x.
         */
        public int compareByGroupAndName(Address arg0) {
            if (arg0.group.equals("#") && !this.group.equals("#")) {
                return -1;
            }
            if (this.group.equals("#") && !arg0.group.equals("#")) {
                return 1;
            }
            return this.esName.compareToIgnoreCase(arg0.esName);
        }

        @Override
        public int compareTo(Object o) {
            return compareByGroupAndName((Address) o);
        }

        @Override
        public Object clone() {
            // Shallow copy: the clone shares the children list. Because the class implements
            // Cloneable, super.clone does not throw here.
            Address o = null;
            try {
                o = (Address) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return o;
        }

        /**
         * Returns null for null or empty input; otherwise it clones every node not named "Other",
         * keeps their order, and removes children so they show as leaves.
         */
        public static ArrayList<Address> copyListWithoutOther(List<Address> addresses) {
            ArrayList<Address> toReturn = null;
            if (!ListUtils.isEmpty(addresses)) {
                toReturn = new ArrayList<>();
                for (Address address : addresses) {
                    Address clone = (Address) address.clone();
                    if (clone != null && !clone.getEsName().equals("Other")) {
                        clone.setChildren(null);
                        toReturn.add(clone);
                    }
                }
            }
            return toReturn;
        }

        /**
         * 递归的找到 Address最底层的EsName
         */
        public static String getLeafEsName(Address address) {
            // Only the first child is followed, which matches the chains built by attachChild,
            // where each level holds one child.
            if (ListUtils.isEmpty(address.children)) {
                return address.esName;
            }
            return getLeafEsName(address.children.get(0));
        }

        /**
         * 将 child 填充到address的叶子节点上。
         */
        public static Address attachChild(Address father, Address children) {
            // Clears the child's own children before attaching it. Returns the child itself when
            // father is null, otherwise the node it was hung under rather than the root. Example:
            // father A→B with child C gives A→B→C and returns B.
            children.children = null;
            if (father == null) {
                return children;
            }
            while (!ListUtils.isEmpty(father.children)) {
                father = father.children.get(0);
            }

            ArrayList list = new ArrayList();
            list.add(children);
            father.children = list;
            return father;
        }

        public Address() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.key);
            dest.writeString(this.esName);
            dest.writeString(this.chName);
            dest.writeInt(this.parentId);
            dest.writeTypedList(this.children);
            dest.writeString(this.group);
            dest.writeString(this.countryImgLink);
            dest.writeString(this.countryPhoneCode);
        }

        protected Address(Parcel in) {
            this.id = in.readInt();
            this.key = in.readString();
            this.esName = in.readString();
            this.chName = in.readString();
            this.parentId = in.readInt();
            // Children are rebuilt through CREATOR; a list written as null is read back as null.
            this.children = in.createTypedArrayList(CREATOR);
            this.group = in.readString();
            this.countryImgLink = in.readString();
            this.countryPhoneCode = in.readString();
        }

        public static final Creator<Address> CREATOR = new Creator<Address>() {
            @Override
            public Address createFromParcel(Parcel source) {
                return new Address(source);
            }

            @Override
            public Address[] newArray(int size) {
                return new Address[size];
            }
        };

        public static class Parser {
            /**
             * The opt getters turn missing string keys into empty strings and missing ints into 0;
             * a missing children array leaves children null.
             */
            public static Address parseObject(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return null;
                }
                Address address = new Address();
                address.key = jsonObject.optString("key");
                address.chName = jsonObject.optString("chName");
                address.esName = jsonObject.optString("esName");
                address.id = jsonObject.optInt("id");
                address.parentId = jsonObject.optInt("parentId");
                address.children = parseArray(jsonObject.optJSONArray("children"));
                address.countryImgLink = jsonObject.optString("countryImgLink");
                address.countryPhoneCode = jsonObject.optString("countryPhoneCode");

                // Derives the group from the first character, uppercased: "beta" gives "B", while
                // "9x", "ñandu" or an empty name give "#".
                if (address.esName.length() > 0) {
                    String substring = address.esName
                            .substring(0, 1)
                            .toUpperCase();
                    if (substring.matches("[A-Z]")) {
                        substring = substring.toUpperCase();
                        address.group = substring;
                    } else {
                        address.group = "#";
                    }
                } else {
                    address.group = "#";
                }
                return address;
            }

            /**
             * Returns null when the text is not a JSON array.
             */
            public static List<Address> parseJson(String json) {
                try {
                    JSONArray jsonArray = new JSONArray(json);
                    return parseArray(jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            /**
             * Entries that are not objects are skipped. Each level is sorted with compareTo,
             * including nested children reached through parseObject.
             */
            public static List<Address> parseArray(JSONArray array) {
                if (array == null) {
                    return null;
                }
                List<Address> toReturn = new ArrayList<>();
                int length = array.length();
                for (int i = 0; length > i; i++) {
                    JSONObject object = array.optJSONObject(i);
                    Address item = parseObject(object);
                    if (item != null) {
                        toReturn.add(item);
                    }
                }
                if (toReturn.size() > 1) {
                    Collections.sort(toReturn);
                }

                return toReturn;
            }
        }
    }
}
