/*
 * Debug settings screen. Its switches flip the static flags in Debug, and its buttons open
 * SubjectActivity, open a news or video detail page from a typed content id, copy the UID, delete
 * cached channel files and then end the process, and turn on crash logging. onCreate sets each
 * switch from the current flags before attaching one shared SwitchListener, which picks a branch
 * by view id and toggles the matching flag. showInputDialog collects an id, a URL and a link type,
 * turns the chosen option into FlowNewsinfo.link_type through toLinkValue and passes the record to
 * NewsDetailController. A Handler carries the toasts and the delayed exit after clearing and is
 * emptied in onDestroy.
 */
package com.module.news.debug;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.alnedex.core.utils.ObjectSaveUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.XZSDKManager;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.ui.log_window.LogWindowManager;
import com.alnedex.se.config.MustParam;
import com.module.arouter.DispatcherUtils;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.BaseTitleActivity;
import com.module.base.application.CrashHandler;
import com.module.news.R;
import com.module.news.detail.controller.NewsDetailController;
import com.module.news.detail.subject.SubjectActivity;

import java.io.File;

public class DebugSettingActivity extends BaseTitleActivity {
private SwitchCompat nlpSwitch;

	SwitchCompat debugSwitch = null;
	SwitchCompat floatWindowSwitch = null;
	SwitchCompat newIdSwitch=null;
    SwitchCompat cpackSwitch=null;

    SwitchCompat detailIdSwitch=null;
	SwitchCompat detailCpackSwitch=null;
	SwitchCompat detailFeedbackSwitch=null;

	SwitchCompat translatorSwitch=null;

	Button detailButton=null;
	Button videoButton=null;
    Button h5Button=null;
    Button newsCacheButton=null;
	Button uidButton=null;
	Button cacheButton = null;
	/**
	 * Tracks the master switch; it starts true only when all five detail and id flags are on.
	 * translator and nlp are not part of it.
	 */
	Boolean allSwitchesOn=false;
	/**
	 * Built with the activity on the main thread, so runnables posted to it run on the UI thread
	 * even when posted from the cleanup task.
	 */
	Handler handler = new Handler();
    /**
     * Spinner labels for the detail dialog; each label must match a toLinkValue case and the "pure
     * webview 0x0010" check character for character.
     */
    String[] options={"native 0x0002",
            "webview 0x0001",
            "double 0x0004",
            "brower 0x0008",
            "pure webview 0x0010",
            "no action",
            "under detail'read source' 0x0100",
            "play in list 0x0040",
            "play in detail",
            "Smartview 0x1000",
            "H5 native 0x2000"};

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_setting);
		initTitle();

		SwitchListener listener=new SwitchListener();
		debugSwitch=(SwitchCompat) findViewById(R.id.debugSwitch);
        floatWindowSwitch=(SwitchCompat) findViewById(R.id.floatWindow);

        newIdSwitch=(SwitchCompat) findViewById(R.id.newIdSwitch);
        detailIdSwitch=(SwitchCompat) findViewById(R.id.detailIdSwitch);
        cpackSwitch=(SwitchCompat) findViewById(R.id.cpackSwitch);
		detailCpackSwitch=(SwitchCompat) findViewById(R.id.detailCpackSwitch);
		detailFeedbackSwitch=(SwitchCompat) findViewById(R.id.detailFeedbackSwitch);

        nlpSwitch=(SwitchCompat) findViewById(R.id.nlpSwitch);
		translatorSwitch=(SwitchCompat) findViewById(R.id.translatorSwitch);

		// If any of the five flags is off, the master switch starts off, and the first flip of it
		// turns them all on.
		allSwitchesOn=Debug.newId&&Debug.cpack&&Debug.detailId&&Debug.detailCpack&&Debug.detailFeedback;
        debugSwitch.setChecked(allSwitchesOn);
        floatWindowSwitch.setChecked(Debug.floatWindow);
        newIdSwitch.setChecked(Debug.newId);
        detailIdSwitch.setChecked(Debug.detailId);
        cpackSwitch.setChecked(Debug.cpack);
        detailCpackSwitch.setChecked(Debug.detailCpack);
        detailFeedbackSwitch.setChecked(Debug.detailFeedback);

        translatorSwitch.setChecked(Debug.translator);

        nlpSwitch.setChecked(Debug.nlp);

        // Listeners are attached only after the initial setChecked calls, because the listener
        // toggles flags rather than copying isChecked, and attaching earlier would flip every flag
        // that starts true.
        debugSwitch.setOnCheckedChangeListener(listener);
        floatWindowSwitch.setOnCheckedChangeListener(listener);
        newIdSwitch.setOnCheckedChangeListener(listener);
        cpackSwitch.setOnCheckedChangeListener(listener);
        detailIdSwitch.setOnCheckedChangeListener(listener);
        detailCpackSwitch.setOnCheckedChangeListener(listener);
        detailFeedbackSwitch.setOnCheckedChangeListener(listener);
        translatorSwitch.setOnCheckedChangeListener(listener);
        nlpSwitch.setOnCheckedChangeListener(listener);
		detailButton=(Button) findViewById(R.id.detailButton);
		videoButton=(Button) findViewById(R.id.videoButton);
		h5Button=(Button)findViewById(R.id.h5_button);
		newsCacheButton=(Button)findViewById(R.id.news_cache_button);

		h5Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(DebugSettingActivity.this, SubjectActivity.class);
				startActivity(intent);
			}
		});

		newsCacheButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

            View.OnClickListener detailClickListener=new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The dialog's message text also selects its mode: any message other than the
                    // video one shows the link-type spinner.
                    showInputDialog("输入资讯id、选择link_type");
                }
            };
            detailButton.setOnClickListener(detailClickListener);
            View.OnClickListener videoClickListener=new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    showInputDialog("输入视频id");
                }
            };
            videoButton.setOnClickListener(videoClickListener);

        // The UID is read once when the screen is created; the button label and the copied text
        // both use that value.
        final String uid = MustParam.getInstance(DebugSettingActivity.this).getUid();
	    uidButton = (Button) findViewById(R.id.uidButton);

        uidButton.setText("UID:" + uid + "\n(点击拷贝)");
        uidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("label",uid));
                Toast.makeText(getApplication(), "已经复制", Toast.LENGTH_SHORT).show();
            }
        });

        cacheButton = (Button) findViewById(R.id.cacheButton);
        cacheButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(DebugSettingActivity.this,"开始清理",Toast.LENGTH_SHORT).show();
                ObjectSaveUtils.asyncTask(new Runnable() {
                    @Override
                    public void run() {
                        // Only files in the app's files directory whose names contain "channel"
                        // are deleted; other files stay.
                        File filesDir = BaseMainApplication.getInstance().getFilesDir();
                        if(filesDir != null){
                            for (File file : filesDir.listFiles()){
                                if(file.getName().contains("channel")){
                                    ObjectSaveUtils.deleteFileCache(BaseMainApplication.getInstance(),file.getName());
                                }
                            }
                        }
                        // Posting through handler moves the toast onto the UI thread, because this
                        // runnable runs through ObjectSaveUtils.asyncTask.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(DebugSettingActivity.this,"清理完毕，请勿操作，稍后重启",Toast.LENGTH_SHORT).show();
                                log.i("测试同学请注意,这不是崩溃!清理完表数据后。主动杀掉了app进程,app重启。我知道这个现象很像崩溃,但确实不是。");
                            }
                        });
                        // kill the process so the app restarts with the cleared channel data
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The 3000 ms delay gives the completion toast time to show before
                                // the process ends.
                                System.exit(0);
                            }
                        },3000);
                    }
                },null);

            }
        });

        Button crashLogbtn = (Button)findViewById(R.id.crashLogbtn);
		crashLogbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(DebugSettingActivity.this, "崩溃信息Log已开启，若有崩溃请到SD卡查看，退出app自动关闭", Toast.LENGTH_LONG).show();
				((Button)v).setText("Crash log（已经开启）");
				// The button's label changes on every click, and each click calls CrashHandler
				// init again with this activity.
				CrashHandler.getInstance().init(DebugSettingActivity.this);
			}
		});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping every pending runnable also cancels the delayed System.exit if the screen
        // closes within those 3 seconds.
        handler.removeCallbacksAndMessages(null);
    }

    private void initTitle(){
		setTitle("Debug Setting");
		setLeftDrawable(R.drawable.header_back_selector);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

    /**
     * One listener serves every switch and branches on the view id. Each branch toggles its flag
     * instead of reading isChecked, so a flag stays in step with its switch only as long as each
     * change fires exactly once.
     */
    class SwitchListener implements CompoundButton.OnCheckedChangeListener{
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            // The master switch sets six switches, and each change re-enters this listener to flip
            // that switch's flag. CompoundButton fires only on a real change, so a switch that is
            // already in the target state keeps its flag. For example, if only newId is off,
            // turning the master on flips just newId and translator.
            if(id == R.id.debugSwitch){
                if(allSwitchesOn){
                    newIdSwitch.setChecked(false);
                    detailIdSwitch.setChecked(false);
                    cpackSwitch.setChecked(false);
                    detailCpackSwitch.setChecked(false);
                    detailFeedbackSwitch.setChecked(false);
                    translatorSwitch.setChecked(false);
                }else{
                    newIdSwitch.setChecked(true);
                    detailIdSwitch.setChecked(true);
                    cpackSwitch.setChecked(true);
                    detailCpackSwitch.setChecked(true);
                    detailFeedbackSwitch.setChecked(true);
                    translatorSwitch.setChecked(true);
                }
                allSwitchesOn=!allSwitchesOn;
            }else if(id == R.id.floatWindow) {
                // The flag turns on even when the permission screen is opened instead of the
                // window, so the next change of this switch turns it off again and hides the log
                // window.
                Debug.floatWindow = !Debug.floatWindow;
                if(Debug.floatWindow){
                    if(XZSDKManager.isDebugEnabled()){
                        // On Android 6.0 (API 23) and later, drawing over other apps needs the
                        // overlay permission. Without it the settings screen is opened with
                        // request code 10 and the log window is not shown yet.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(BaseMainApplication.getInstance())) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + XZSDKManager.appContext.getPackageName()));
                            startActivityForResult(intent, 10);
                        }else{
                            XZSDKManager.showLogWindow();
                            DispatcherUtils.dispatch("checkDBHistoryDataExpired");
                        }
                    }
                }else{
                    LogWindowManager.hide();
                }
            }else if(id == R.id.newIdSwitch) {
                Debug.newId = !Debug.newId;
            }else if(id == R.id.detailIdSwitch){
                Debug.detailId = !Debug.detailId;
            }else if(id == R.id.cpackSwitch) {
                Debug.cpack = !Debug.cpack;
            }else if(id == R.id.detailCpackSwitch) {
                Debug.detailCpack= !Debug.detailCpack;
            }else if(id == R.id.detailFeedbackSwitch) {
                Debug.detailFeedback= !Debug.detailFeedback;
            }else if(id == R.id.translatorSwitch){
				Debug.translator = !Debug.translator;
			}else if(id == R.id.nlpSwitch){
			    Debug.nlp=!Debug.nlp;
            }
        }
    }

	/**
	 * Maps a spinner label to its hex string. "no action", "play in detail" and any label without
	 * a case give "", which the dialog turns into link type 2.
	 */
	private String toLinkValue(String title) {
	    String hex = "";
		switch (title) {
			case "native 0x0002":
		        hex = "0x0002"; break;
		    case "webview 0x0001":
		        hex = "0x0001"; break;
		    case "double 0x0004":
		        hex = "0x0004"; break;
		    case "brower 0x0008":
		        hex = "0x0008"; break;
		    case "pure webview 0x0010":
		        hex = "0x0010"; break;
		    case "no action":
		        hex = "";	break;
		    case "under detail'read source' 0x0100":
		        hex = "0x0100"; break;
		    case "play in list 0x0040":
		        hex = "0x0040"; break;
		    case "play in detail":
		        hex = ""; break;
			case "Smartview 0x1000":
				hex = "0x1000"; break;
			case "H5 native 0x2000":
				hex = "0x2000"; break;
		}
		return hex;
	}

    protected void showInputDialog(final String message) {
		// Inflated with the application context rather than this activity, and with no parent,
		// because the view is handed to the dialog through setView.
		View v = LayoutInflater.from(BaseMainApplication.getInstance().getApplicationContext()).inflate(R.layout.dialog_contentid_linktype, null);

		final EditText contentIdInput=(EditText) v.findViewById(R.id.debug_content_id);
		final EditText pureWebUrlInput=(EditText) v.findViewById(R.id.debug_pure_web_url);
		final Spinner linkTypeSpinner = (Spinner) v.findViewById(R.id.debug_link_type);

		// In video mode the spinner is hidden and gets no adapter, so the selection listener below
		// never fires and link_type is fixed at 64.
		if(message.equals("输入视频id")) {
		    linkTypeSpinner.setVisibility(View.GONE);
	    } else {
	        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, options);
	        linkTypeSpinner.setAdapter(spinnerAdapter);
        }

		linkTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	        @Override
	        public void onNothingSelected(AdapterView<?> parent) {
	        }

	        @Override
	        public void onItemSelected(AdapterView<?> parent, View view, int position,
	                long id) {
	            // Picking pure webview fills the id box with the placeholder "contentid" so the
	            // confirm step's non-empty check passes, and moves focus to the URL box.
	            if("pure webview 0x0010".equals(options[position])){
	                contentIdInput.setText("contentid");
	                pureWebUrlInput.requestFocus();
	            }else{
	                contentIdInput.setText("");
	                contentIdInput.requestFocus();
	            }
	        }
	    });

	    AlertDialog.Builder b = new AlertDialog.Builder(this);
	    b.setMessage(message);
	    b.setIcon(android.R.drawable.ic_dialog_info);
	    b.setView(v);
	    b.setPositiveButton("确定", new DialogInterface.OnClickListener() {

	        public void onClick(DialogInterface dialog, int which) {
                String contentid=contentIdInput.getText().toString();
                String url=pureWebUrlInput.getText().toString().trim();
                // An empty content id closes the dialog without opening anything; the URL is
                // trimmed but may be empty.
                if(!contentid.equals("")){
                    FlowNewsinfo info = new FlowNewsinfo();

                    info.content_id = contentid;
					if(message.equals("输入视频id")){
						// 64 equals 0x0040, the same value as the "play in list 0x0040" option.
						info.link_type = 64;
					}else{
						String linkTypeStr = toLinkValue(linkTypeSpinner.getSelectedItem().toString());

						if(StringUtils.isEmpty(linkTypeStr)){
							info.link_type = 2;
						}else{
							// Only labels that carry a hex value reach this call, since
							// toLinkValue gives "" for the others.
							info.link_type = FlowNewsinfo.Parser.parseHexInt(linkTypeStr);
						}
					}
                    info.scenario = "0x010722";
                    info.url = url;
                    NewsDetailController.startNewsDetailDefault(DebugSettingActivity.this, info);

                }
	            dialog.dismiss();
	        }
	    });

	    b.setNegativeButton("取消", null);
	    // show
	    b.create().show();
	}
}
