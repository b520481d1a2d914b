/*
 * Keeps one process-wide holder for two layers of remote configuration: a full ConfigSet and an
 * incremental IncrConfigSet, each saved per language so that it survives restarts. On first access
 * the full set is parsed from the string stored under language + "_cfgs", and the incremental
 * sections are parsed from the preference group language + "_incrConfig". applyIncrConfig parses a
 * server response section by section into incrConfigSet, saves each section's raw JSON and returns
 * a bitmask of the sections that arrived. Most getters read the in-memory objects and return null
 * when a layer or section is absent; a few substitute defaults. The context field is set only by
 * storeConfigs and restoreConfigs, and removePrivacyConfig and getGuide read it.
 */
package com.module.base.config;

import android.content.Context;
import android.text.TextUtils;

import com.alnedex.common.LanguageSetting;
import com.alnedex.core.log.LogFactory;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.ysj.log.L;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigMgr {
	/**
	 * Volatile so that the double-checked locking in getInstance publishes only a fully built
	 * manager. A thread that sees a non-null value also sees the restored configSet and
	 * incrConfigSet.
	 */
	private static volatile ConfigMgr instance;
	/**
	 * Parsed full config. It stays null until a stored non-empty string parses without error, and
	 * checkAppVersion can set it back to null.
	 */
	public ConfigSet configSet;
	/**
	 * Incremental sections, created on demand by applyIncrConfig or loadIncrConfig. Each field
	 * stays at its last parsed value until a later response or load replaces it.
	 */
	public IncrConfigSet incrConfigSet;
	/**
	 * Set once loadIncrConfig has read storage, so later calls on the same instance do nothing.
	 * reset() drops the instance, and the next instance reloads.
	 */
	public boolean incrLoaded = false;
	/**
	 * Set only by storeConfigs and restoreConfigs. getInstance runs restoreConfigs first, which
	 * ensures that removePrivacyConfig and getGuide have a context to read language and
	 * preferences from.
	 */
	private Context context;
	
	/**
	 * Private, so instances come only from getInstance.
	 */
	private ConfigMgr(){
		
	}
	
	/**
	 * The first call builds the instance and restores the stored full and incremental configs for
	 * the current language. Later calls ignore their context argument.
	 */
	public static ConfigMgr getInstance(Context context) {
		if (instance == null) {
			synchronized(ConfigMgr.class) {
				if (instance == null) {
					// The manager is filled in on a local variable and assigned to instance only
					// afterwards. Other threads passing the unsynchronized null check therefore
					// never see a manager whose configs are still loading.
					ConfigMgr mgr = new ConfigMgr();
					mgr.restoreConfigs(context, LanguageSetting.getLanguage(context));
					mgr.loadIncrConfig(context);
					instance = mgr;
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * Clears the singleton so that the next getInstance rebuilds it from storage, for example
	 * after the language changes and the language-keyed entries differ. Threads still holding the
	 * old reference keep using it.
	 */
	public static void reset() {
		instance = null;

		// ConfigFlag keeps its own state outside this instance, so it is cleared separately.
		ConfigFlag.reset();
	}
	
	/**
	 * Only persists the raw string under language + "_cfgs". The in-memory configSet is not
	 * changed here; it picks up the new value when restoreConfigs parses it.
	 */
	public void storeConfigs(Context context, String language, String cfgs) {
		this.context = context;
    	SharedPreferenceStorage.saveString(context, language + "_cfgs", cfgs);
    	LogFactory.createLog("Tavro").i("store cfgs : " + cfgs);
	}
	
	public void restoreConfigs(Context context, String language) {
		this.context = context;
    	String cfgs = SharedPreferenceStorage.getString(context, language + "_cfgs");
    	LogFactory.createLog("Tavro").i("restore cfgs : " + cfgs);
    	
    	// An empty or missing entry, or a string that fails to parse, leaves configSet as it was
    	// rather than clearing it.
    	if (!TextUtils.isEmpty(cfgs)) {
    		try {
				configSet = ConfigSet.Parser.parse(new JSONObject(cfgs));
			} catch (Exception e) {
				e.printStackTrace();
			} 
    	}
	}
	
	/**
	 * Called by the splash on each start. A stored full config that an older app version wrote
	 * (its version code is kept under language + "_versionCode") is dropped, so it is not used
	 * until the new version's config arrives.
	 */
	public void checkAppVersion(Context context) {
		String language = LanguageSetting.getLanguage(context);
		// A value of 0 is treated as no recorded version. This method only reads this key and
		// never writes it.
		int stored = SharedPreferenceStorage.getInt(context, language + "_versionCode");
		int current;
		try {
			// If the package lookup fails, the method returns without touching the stored config.
			current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return;
		}
		// Example: stored 41 with current 42 clears both the in-memory and stored full config,
		// while stored 0 or stored 42 keeps them. Incremental sections under "_incrConfig" are not
		// touched.
		if (stored != 0 && stored != current) {
			configSet = null;
			SharedPreferenceStorage.remove(context, language + "_cfgs");
		}
	}

	/**
	 * This getter and the ones below return null when no full config has been restored, so callers
	 * must handle null.
	 */
	public ConfigFeedBack getFeedBack() {
		return configSet != null ? configSet.feedBack : null;
	}
	
	public ConfigFeedBack getSecondFeedBack() {
		return configSet != null ? configSet.secondFeedBack : null;
	}
	
	public ConfigReportAlive getReportAlive() {
		return configSet != null ? configSet.reportAlive : null;
	}
	
	public ConfigSplash getSplash() {
		return configSet != null ? configSet.splash : null;
	}
	
	public ConfigIcon getIcon() {
		return configSet != null ? configSet.icon : null;
	}
	
	public ConfigReportListTime getReportListTime() {
		return configSet != null ? configSet.reportListTime : null;
	}
	
	public ConfigNotificationBar getNotificationBar() {
		return configSet != null ? configSet.notificationBar : null;
	}
	
	public ConfigFlag getFlag() {
		return configSet != null ? configSet.flag : null;
	}
	
	/**
	 * Despite its name, count is a bitmask with one bit per section found. For example, a response
	 * holding gcm and screenSaver returns 1 | (1 << 2) = 5. Bit 9 is never set. A response with no
	 * "data" array returns 0. When the same configName appears twice, the later entry overwrites
	 * both the parsed field and the raw string.
	 */
	public int applyIncrConfig(Context context, JSONObject root) {
		LogFactory.createLog().i("IncrConfigSet response : " + root.toString());
		int count = 0;
		
		try {
			// Sections absent from this response keep their previous in-memory values, because
			// only the matched fields are reassigned.
			if (incrConfigSet == null) {
				incrConfigSet = new IncrConfigSet();
			}
			
			// An empty raw string means the section did not arrive, and the save block after the
			// loop skips it. The stored copy from an earlier response then stays.
			String gcmRaw = "", screenSaverRaw = "", screenSaverSourceCardRaw = "", labelSwitchRaw = "";
			String adAnimationRaw = "", h5NativeStyleRaw = "", duplicateRemovalRaw = "";
			String offlineNewsRaw = "", settingPageRaw = "", themeRaw = "", featuresGuideRaw = "";
			String tabRaw = "", newUIRaw = "", circleRaw = "", cardRaw = "",
					suspendButtonRaw = "", tabbarRaw = "", privacyRaw = "", videoRaw = "", searchRaw = "";
			
			// The version string is stored only when present. A response without "ver" leaves both
			// the in-memory and stored version unchanged.
			String ver = root.optString("ver", "");
			JSONArray dataArray = root.optJSONArray("data");
			
			if (dataArray != null) {
				int dataLen = dataArray.length();
				if (dataLen > 0) {
					for (int i = 0; i < dataLen; i++) {
						// getJSONObject throws if an element is not an object. The catch then
						// skips the rest of the loop and all the saving below, while fields parsed
						// before the failure stay in memory.
						JSONObject data = dataArray.getJSONObject(i);
						// A missing configName becomes "default", which matches no branch, so the
						// entry is ignored.
						String name = data.optString("configName", "default");
						
						if ("gcm".equalsIgnoreCase(name)) {
							gcmRaw = data.toString();
							incrConfigSet.gcm = ConfigGcm.Parser.parse(data);
							
							count |= 1;
						} else if ("updateUID".equalsIgnoreCase(name)) {
							incrConfigSet.refreshUid = ConfigRefreshUid.Parser.parse(data);
							if (incrConfigSet.refreshUid != null) {
								if (incrConfigSet.refreshUid.update == 1) {
									count |= (1 << 1);
								}
							}
						} else if ("screenSaver".equalsIgnoreCase(name)) {
							screenSaverRaw = data.toString();
							incrConfigSet.lockScreen = ConfigLockScreen.Parser.parse(data);
							
							count |= (1 << 2);
						} else if ("screenSaverSourceCard".equalsIgnoreCase(name)) {
							screenSaverSourceCardRaw = data.toString();
							incrConfigSet.lockScreenSourceCard = ConfigLockScreenSourceCard.Parser.parse(data);
							
							count |= (1 << 3);
						} else if ("labelSwitch".equalsIgnoreCase(name)) {
							labelSwitchRaw = data.toString();
							incrConfigSet.labelSwitch = ConfigLabelSwitch.Parser.parse(data);
							
							count |= (1 << 4);
						} else if ("adAnimation".equalsIgnoreCase(name)) {
							adAnimationRaw = data.toString();
							incrConfigSet.adAnimations = ConfigAdAnimation.Parser.parse(data);
							
							count |= (1 << 5);
						} else if ("H5NativeStyle".equals(name)) {
							h5NativeStyleRaw = data.toString();
							incrConfigSet.h5NativeStyles = ConfigH5NativeStyle.Parser.parse(data);
							
							count |= (1 << 6);
						} else if ("duplicateRemoval".equalsIgnoreCase(name)) {
							duplicateRemovalRaw = data.toString();
							incrConfigSet.duplicateRemoval = ConfigDuplicateRemoval.Parser.parse(data);

							count |= (1 << 7);
						} else if ("offlineNews".equalsIgnoreCase(name)) {
							offlineNewsRaw = data.toString();
			    			incrConfigSet.offlineNews = ConfigOfflineNews.Parser.parse(data);
			    			
			    			count |= (1 << 8);
						} else if ("settingPage".equalsIgnoreCase(name)) {
							settingPageRaw = data.toString();
			    			incrConfigSet.guideTraffic = ConfigGuideTraffic.Parser.parse(data);
			    			
			    			// The raw JSON goes to the "settingPage" key but is parsed as
			    			// ConfigGuideTraffic. loadIncrConfig reads the same key.
			    			count |= (1 << 10);
						} else if ("themesConfig".equalsIgnoreCase(name)) {
			    			incrConfigSet.theme = ConfigTheme.parse(data);
			    			themeRaw = data.toString();
			    			
			    			count |= (1 << 11);
						} else if ("featuresGuide".equalsIgnoreCase(name)) {
			    			incrConfigSet.guide = ConfigGuide.Parser.parse(data);
			    			featuresGuideRaw = data.toString();
			    			
			    			count |= (1 << 12);
			    			
			    			// A newly arrived features guide clears the stored "guide_invalid_ids"
			    			// entry as well.
			    			SharedPreferenceStorage.remove(context, "guide_invalid_ids");
						} else if ("tabConfig".equals(name)) {
							incrConfigSet.addTab = ConfigAddTab.Parser.parse(data);
			    			tabRaw = data.toString();
			    			
			    			count |= (1 << 13);
						} else if ("newUI".equals(name)) {
							incrConfigSet.newUI = ConfigNewUI.Parser.parse(data);
			    			newUIRaw = data.toString();
			    			
			    			count |= (1 << 14);
						} else if ("circleConfig".equals(name)) {
							incrConfigSet.circle = ConfigCircle.Parser.parse(data);
			    			circleRaw = data.toString();
			    			
			    			count |= (1 << 15);
						} else if ("cardConfig".equals(name)) {
							incrConfigSet.card = ConfigCard.Parser.parse(data);
			    			cardRaw = data.toString();
			    			
			    			count |= (1 << 16);
						} else if ("suspendButtonConfig".equals(name)) {
							incrConfigSet.flv = ConfigFlv.Parser.parse(data);
			    			suspendButtonRaw = data.toString();
			    			
			    			count |= (1 << 17);
						} else if ("tabbarConfig".equals(name)) {
							incrConfigSet.tab = ConfigTab.Parser.parse(data);
			    			tabbarRaw = data.toString();
			    			
			    			count |= (1 << 18);
						} else if ("privacyConfig".equals(name)) {
							incrConfigSet.privacy = ConfigPrivacyConfig.Parser.parse(data);
							// A privacy entry that parses to null also removes the stored privacy
							// section. Its raw string stays empty and its bit is not set, so the
							// previous stored copy is not kept.
							if (incrConfigSet.privacy == null) {
								removePrivacyConfig();
							} else {
								privacyRaw = data.toString();
								count |= (1 << 19);
							}
			    			
						} else if ("videoConfig".equals(name)) {
							incrConfigSet.video = ConfigVideo.Parser.parse(data);
			    			videoRaw = data.toString();
			    			
			    			count |= (1 << 20);
						} else if ("searchConfig".equals(name)) {
							incrConfigSet.search = ConfigSearch.Parser.parse(data);
			    			searchRaw = data.toString();
			    			
			    			count |= (1 << 21);
						}
					}
				}
			}
			
			// The preference keys below must match those read in loadIncrConfig. Several differ
			// from the server's configName: screenSaver is stored as "lockScreen",
			// screenSaverSourceCard as "lockScreenSourceCard", and themesConfig as "theme".
			String language = LanguageSetting.getLanguage(context);
			String ok_tag = language + "_incrConfig";
			if (!TextUtils.isEmpty(ver)) {
				incrConfigSet.ver = ver;
				com.alnedex.core.sharedpre.SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, ok_tag, "ver", ver);
			}
			if (!TextUtils.isEmpty(gcmRaw)) {
				com.alnedex.core.sharedpre.SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, ok_tag, "gcm", gcmRaw);
			}
			if (!TextUtils.isEmpty(screenSaverRaw)) {
				com.alnedex.core.sharedpre.SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, ok_tag, "lockScreen", screenSaverRaw);
			}

			if (!TextUtils.isEmpty(screenSaverSourceCardRaw)) {
				com.alnedex.core.sharedpre.SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, ok_tag, "lockScreenSourceCard", screenSaverSourceCardRaw);
			}

			if (!TextUtils.isEmpty(labelSwitchRaw)) {
				com.alnedex.core.sharedpre.SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, ok_tag, "labelSwitch", labelSwitchRaw);
			}

			if (!TextUtils.isEmpty(adAnimationRaw)) {
				com.alnedex.core.sharedpre.SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, ok_tag, "adAnimation", adAnimationRaw);
			}
			if (!TextUtils.isEmpty(h5NativeStyleRaw)) {
				com.alnedex.core.sharedpre.SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, ok_tag, "H5NativeStyle", h5NativeStyleRaw);
			}
			if (!TextUtils.isEmpty(duplicateRemovalRaw)) {
				com.alnedex.core.sharedpre.SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, ok_tag, "duplicateRemoval", duplicateRemovalRaw);
			}

			if (!TextUtils.isEmpty(offlineNewsRaw)) {
				com.alnedex.core.sharedpre.SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, ok_tag, "offlineNews", offlineNewsRaw);
			}
			
			if (!TextUtils.isEmpty(settingPageRaw)) {
				com.alnedex.core.sharedpre.SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, ok_tag, "settingPage", settingPageRaw);
			}
			
			if (!TextUtils.isEmpty(themeRaw)) {
				com.alnedex.core.sharedpre.SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, ok_tag, "theme", themeRaw);
			}
			
			if (!TextUtils.isEmpty(featuresGuideRaw)) {
				// featuresGuide is saved here but not read back by loadIncrConfig. getGuide(true)
				// reads it lazily instead.
				com.alnedex.core.sharedpre.SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, ok_tag, "featuresGuide", featuresGuideRaw);
			}
			
			if (!TextUtils.isEmpty(tabRaw)) {
				com.alnedex.core.sharedpre.SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, ok_tag, "tabConfig", tabRaw);
			}
			
			if (!TextUtils.isEmpty(newUIRaw)) {
				com.alnedex.core.sharedpre.SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, ok_tag, "newUI", newUIRaw);
			}
			
			if (!TextUtils.isEmpty(circleRaw)) {
				com.alnedex.core.sharedpre.SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, ok_tag, "circleConfig", circleRaw);
			}
			
			if (!TextUtils.isEmpty(cardRaw)) {
				com.alnedex.core.sharedpre.SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, ok_tag, "cardConfig", cardRaw);
			}
			
			if (!TextUtils.isEmpty(suspendButtonRaw)) {
				com.alnedex.core.sharedpre.SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, ok_tag, "suspendButtonConfig", suspendButtonRaw);
			}
			
			if (!TextUtils.isEmpty(tabbarRaw)) {
				com.alnedex.core.sharedpre.SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, ok_tag, "tabbarConfig", tabbarRaw);
			}

			if (!TextUtils.isEmpty(privacyRaw)) {
				com.alnedex.core.sharedpre.SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, ok_tag, "privacyConfig", privacyRaw);
			}

			if (!TextUtils.isEmpty(videoRaw)) {
				com.alnedex.core.sharedpre.SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, ok_tag, "videoConfig", videoRaw);
			}

			if (!TextUtils.isEmpty(searchRaw)) {
				com.alnedex.core.sharedpre.SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, ok_tag, "searchConfig", searchRaw);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return count;
	}
	
	/**
	 * Runs at most once per instance, from getInstance. Each stored section is parsed on its own:
	 * a missing one leaves its field unchanged, and one that fails to parse is logged and also
	 * left unchanged, so one bad entry does not block the others.
	 */
	public void loadIncrConfig(Context context) {
		if (!incrLoaded) {
			if (incrConfigSet == null) {
				incrConfigSet = new IncrConfigSet();
			}

			String language = LanguageSetting.getLanguage(context);
			String ok_tag = language + "_incrConfig";
			// ver is assigned whatever storage returns, even when nothing was saved, unlike the
			// sections below, which are assigned only when their raw string is non-empty.
			incrConfigSet.ver = com.alnedex.core.sharedpre.SharedPreferenceHelp.getStringFromSharedPreference(context, ok_tag, "ver");

			String gcmRaw = com.alnedex.core.sharedpre.SharedPreferenceHelp.getStringFromSharedPreference(context, ok_tag, "gcm");
			String screenSaverRaw = com.alnedex.core.sharedpre.SharedPreferenceHelp.getStringFromSharedPreference(context, ok_tag, "lockScreen");
			String screenSaverSourceCardRaw = com.alnedex.core.sharedpre.SharedPreferenceHelp.getStringFromSharedPreference(context, ok_tag, "lockScreenSourceCard");
			String labelSwitchRaw = com.alnedex.core.sharedpre.SharedPreferenceHelp.getStringFromSharedPreference(context, ok_tag, "labelSwitch");
			String adAnimationRaw = com.alnedex.core.sharedpre.SharedPreferenceHelp.getStringFromSharedPreference(context, ok_tag, "adAnimation");
			String h5NativeStyleRaw = com.alnedex.core.sharedpre.SharedPreferenceHelp.getStringFromSharedPreference(context, ok_tag, "H5NativeStyle");
			String duplicateRemovalRaw = com.alnedex.core.sharedpre.SharedPreferenceHelp.getStringFromSharedPreference(context, ok_tag, "duplicateRemoval");
			String offlineNewsRaw = com.alnedex.core.sharedpre.SharedPreferenceHelp.getStringFromSharedPreference(context, ok_tag, "offlineNews");
			String settingPageRaw = com.alnedex.core.sharedpre.SharedPreferenceHelp.getStringFromSharedPreference(context, ok_tag, "settingPage");
			String themeRaw = com.alnedex.core.sharedpre.SharedPreferenceHelp.getStringFromSharedPreference(context, ok_tag, "theme");
			String tabRaw = com.alnedex.core.sharedpre.SharedPreferenceHelp.getStringFromSharedPreference(context, ok_tag, "tabConfig");
			String newUIRaw = com.alnedex.core.sharedpre.SharedPreferenceHelp.getStringFromSharedPreference(context, ok_tag, "newUI");
			String circleRaw = com.alnedex.core.sharedpre.SharedPreferenceHelp.getStringFromSharedPreference(context, ok_tag, "circleConfig");
			String cardRaw = com.alnedex.core.sharedpre.SharedPreferenceHelp.getStringFromSharedPreference(context, ok_tag, "cardConfig");
			String suspendButtonRaw = com.alnedex.core.sharedpre.SharedPreferenceHelp.getStringFromSharedPreference(context, ok_tag, "suspendButtonConfig");
			String tabbarRaw = com.alnedex.core.sharedpre.SharedPreferenceHelp.getStringFromSharedPreference(context, ok_tag, "tabbarConfig");
			String privacyRaw = com.alnedex.core.sharedpre.SharedPreferenceHelp.getStringFromSharedPreference(context, ok_tag, "privacyConfig");
			String videoRaw = com.alnedex.core.sharedpre.SharedPreferenceHelp.getStringFromSharedPreference(context, ok_tag, "videoConfig");
			String searchRaw = com.alnedex.core.sharedpre.SharedPreferenceHelp.getStringFromSharedPreference(context, ok_tag, "searchConfig");

			if (!TextUtils.isEmpty(gcmRaw)) {
				try {
					incrConfigSet.gcm = ConfigGcm.Parser.parse(new JSONObject(gcmRaw));
				} catch (Exception e) {
					L.e(e);
				}
			}

			if (!TextUtils.isEmpty(screenSaverRaw)) {
				try {
					incrConfigSet.lockScreen = ConfigLockScreen.Parser.parse(new JSONObject(screenSaverRaw));
				} catch (Exception e) {
					L.e(e);
				}
			}

			if (!TextUtils.isEmpty(screenSaverSourceCardRaw)) {
				try {
					incrConfigSet.lockScreenSourceCard = ConfigLockScreenSourceCard.Parser.parse(new JSONObject(screenSaverSourceCardRaw));
				} catch (Exception e) {
					L.e(e);
				}
			}

			if (!TextUtils.isEmpty(labelSwitchRaw)) {
				try {
					incrConfigSet.labelSwitch = ConfigLabelSwitch.Parser.parse(new JSONObject(labelSwitchRaw));
				} catch (Exception e) {
					L.e(e);
				}
			}

			if (!TextUtils.isEmpty(adAnimationRaw)) {
				try {
					incrConfigSet.adAnimations = ConfigAdAnimation.Parser.parse(new JSONObject(adAnimationRaw));
				} catch (Exception e) {
					L.e(e);
				}
			}
			
			if (!TextUtils.isEmpty(h5NativeStyleRaw)) {
				try {
					incrConfigSet.h5NativeStyles = ConfigH5NativeStyle.Parser.parse(new JSONObject(h5NativeStyleRaw));
				} catch (Exception e) {
					L.e(e);
				}
			}

			if (!TextUtils.isEmpty(duplicateRemovalRaw)) {
				try {
					incrConfigSet.duplicateRemoval = ConfigDuplicateRemoval.Parser
							.parse(new JSONObject(duplicateRemovalRaw));
				} catch (Exception e) {
					L.e(e);
				}
			}

			if (!TextUtils.isEmpty(offlineNewsRaw)) {
				try {
					incrConfigSet.offlineNews = ConfigOfflineNews.Parser.parse(new JSONObject(offlineNewsRaw));
				} catch (Exception e) {
					L.e(e);
				}
			}
			
			if (!TextUtils.isEmpty(settingPageRaw)) {
				try {
					incrConfigSet.guideTraffic = ConfigGuideTraffic.Parser.parse(new JSONObject(settingPageRaw));
				} catch (Exception e) {
					L.e(e);
				}
			}
			
			if (!TextUtils.isEmpty(themeRaw)) {
				try {
					incrConfigSet.theme = ConfigTheme.parse(new JSONObject(themeRaw));
				} catch (Exception e) {
					L.e(e);
				}
			}
			
			// Of all sections, only addTab is cleared when nothing is stored. A value set earlier
			// on this instance does not survive a load with an empty entry.
			if (!TextUtils.isEmpty(tabRaw)) {
				try {
					incrConfigSet.addTab = ConfigAddTab.Parser.parse(new JSONObject(tabRaw));
				} catch (Exception e) {
					L.e(e);
				}
			} else {
				incrConfigSet.addTab = null;
			}
			
			if (!TextUtils.isEmpty(newUIRaw)) {
				try {
					incrConfigSet.newUI = ConfigNewUI.Parser.parse(new JSONObject(newUIRaw));
				} catch (Exception e) {
					L.e(e);
				}
			}
			
			if (!TextUtils.isEmpty(circleRaw)) {
				try {
					incrConfigSet.circle = ConfigCircle.Parser.parse(new JSONObject(circleRaw));
				} catch (Exception e) {
					L.e(e);
				}
			}
			
			if (!TextUtils.isEmpty(cardRaw)) {
				try {
					incrConfigSet.card = ConfigCard.Parser.parse(new JSONObject(cardRaw));
				} catch (Exception e) {
					L.e(e);
				}
			}
			
			if (!TextUtils.isEmpty(suspendButtonRaw)) {
				try {
					incrConfigSet.flv = ConfigFlv.Parser.parse(new JSONObject(suspendButtonRaw));
				} catch (Exception e) {
					L.e(e);
				}
			}
			
			if (!TextUtils.isEmpty(tabbarRaw)) {
				try {
					incrConfigSet.tab = ConfigTab.Parser.parse(new JSONObject(tabbarRaw));
				} catch (Exception e) {
					L.e(e);
				}
			}
			
			if (!TextUtils.isEmpty(privacyRaw)) {
				try {
					incrConfigSet.privacy = ConfigPrivacyConfig.Parser.parse(new JSONObject(privacyRaw));
				} catch (Exception e) {
					L.e(e);
				}
			}

			if (!TextUtils.isEmpty(videoRaw)) {
				try {
					incrConfigSet.video = ConfigVideo.Parser.parse(new JSONObject(videoRaw));
				} catch (Exception e) {
					L.e(e);
				}
			}

			if (!TextUtils.isEmpty(searchRaw)) {
				try {
					incrConfigSet.search = ConfigSearch.Parser.parse(new JSONObject(searchRaw));
				} catch (Exception e) {
					L.e(e);
				}
			}

			incrLoaded = true;
		}
	}
	
	/**
	 * Deletes only the stored privacy section. It uses the context field and the current language,
	 * so it relies on storeConfigs or restoreConfigs having run, which getInstance ensures.
	 */
	public void removePrivacyConfig() {
		String language = LanguageSetting.getLanguage(context);
		String ok_tag = language + "_incrConfig";

		com.alnedex.core.sharedpre.SharedPreferenceHelp.removeValueToSharedPreferenceApply(context, ok_tag, "privacyConfig");
	}

	public ConfigLockScreenSourceCard getLockScreenSourceCard() {
		return incrConfigSet != null ? incrConfigSet.lockScreenSourceCard : null;
	}

	public ConfigLabelSwitch getLabelSwitch() {
		return incrConfigSet != null ? incrConfigSet.labelSwitch : null;
	}
	
	public List<ConfigAdAnimation> getAdAnimations() {
		return incrConfigSet != null ? incrConfigSet.adAnimations : null;
	}
	
	public List<ConfigH5NativeStyle> getH5NativeStyles() {
		return incrConfigSet != null ? incrConfigSet.h5NativeStyles : null;
	}
	
	public ConfigOfflineNews getOfflineNews() {
		return incrConfigSet != null ? incrConfigSet.offlineNews : null;
	}
	
	public ConfigGuideTraffic getGuideTraffic() {
		return incrConfigSet != null ? incrConfigSet.guideTraffic : null;
	}
	
	public ConfigTheme getTheme() {
		return incrConfigSet != null ? incrConfigSet.theme : null;
	}
	
	/**
	 * With fetch false this returns only the in-memory guide. With fetch true and nothing in
	 * memory, it parses the stored "featuresGuide" JSON on every call without caching it in
	 * incrConfigSet. A parse failure returns null.
	 */
	public ConfigGuide getGuide(boolean fetch) {
		ConfigGuide guide = incrConfigSet != null ? incrConfigSet.guide : null;
		
		if (guide == null && fetch) {
			String language = LanguageSetting.getLanguage(context);
			String ok_tag = language + "_incrConfig";
			String raw = com.alnedex.core.sharedpre.SharedPreferenceHelp.getStringFromSharedPreference(context, ok_tag, "featuresGuide");
			if (TextUtils.isEmpty(raw)) {
				return null;
			}
			try {
				guide = ConfigGuide.Parser.parse(new JSONObject(raw));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return guide;
	}
	
	public ConfigNewUI getNewUI() {
		return incrConfigSet != null ? incrConfigSet.newUI : null;
	}

	/**
	 * Falls back to the default tag list when the circle section or its list is missing or empty,
	 * so callers never see an empty list from this path.
	 */
	public ArrayList<ConfigCircle.Tag> getCircleTags() {
		ArrayList<ConfigCircle.Tag> tags = incrConfigSet != null
				&& incrConfigSet.circle != null ? incrConfigSet.circle.tagsList : null;
		if (tags == null || tags.size() == 0) {
			tags = ConfigCircle.getDefaultTagList();
		}
		return tags;
	}
	
	/**
	 * Uses the same fallback as getCircleTags, with the default cover list.
	 */
	public ArrayList<ConfigCircle.Cover> getCircleCovers() {
		ArrayList<ConfigCircle.Cover> covers = incrConfigSet != null
				&& incrConfigSet.circle != null ? incrConfigSet.circle.coverList : null;
		if (covers == null || covers.size() == 0) {
			covers = ConfigCircle.getDefaultCoverList();
		}
		return covers;
	}
	
	public ConfigFlv getFlv() {
		return incrConfigSet != null ? incrConfigSet.flv : null;
	}
	
	/**
	 * Returns the first card whose type is 6, or null. The other getCardType methods differ only
	 * in the type they match, and the first matching entry wins when several share a type.
	 */
	public ConfigCard.Card getCardType6() {
		if (incrConfigSet != null) {
			if (incrConfigSet.card != null && incrConfigSet.card.cards != null) {
				for (int i= 0; i < incrConfigSet.card.cards.size(); i++) {
					if (incrConfigSet.card.cards.get(i).type == 6) {
						return incrConfigSet.card.cards.get(i);
					}
				}
			}
		}
		
		return null;
	}
	
	public ConfigCard.Card getCardType1() {
		if (incrConfigSet != null) {
			if (incrConfigSet.card != null && incrConfigSet.card.cards != null) {
				for (int i= 0; i < incrConfigSet.card.cards.size(); i++) {
					if (incrConfigSet.card.cards.get(i).type == 1) {
						return incrConfigSet.card.cards.get(i);
					}
				}
			}
		}
		
		return null;
	}
	
	public ConfigCard.Card getCardType2() {
		if (incrConfigSet != null) {
			if (incrConfigSet.card != null && incrConfigSet.card.cards != null) {
				for (int i= 0; i < incrConfigSet.card.cards.size(); i++) {
					if (incrConfigSet.card.cards.get(i).type == 2) {
						return incrConfigSet.card.cards.get(i);
					}
				}
			}
		}
		
		return null;
	}
	
	public ConfigCard.Card getCardType3() {
		if (incrConfigSet != null) {
			if (incrConfigSet.card != null && incrConfigSet.card.cards != null) {
				for (int i= 0; i < incrConfigSet.card.cards.size(); i++) {
					if (incrConfigSet.card.cards.get(i).type == 3) {
						return incrConfigSet.card.cards.get(i);
					}
				}
			}
		}
		
		return null;
	}
	
	public ConfigCard.Card getCardType5() {
		if (incrConfigSet != null) {
			if (incrConfigSet.card != null && incrConfigSet.card.cards != null) {
				for (int i= 0; i < incrConfigSet.card.cards.size(); i++) {
					if (incrConfigSet.card.cards.get(i).type == 5) {
						return incrConfigSet.card.cards.get(i);
					}
				}
			}
		}
		
		return null;
	}
	
	public ConfigCard.Card getCardType4() {
		if (incrConfigSet != null) {
			if (incrConfigSet.card != null && incrConfigSet.card.cards != null) {
				for (int i= 0; i < incrConfigSet.card.cards.size(); i++) {
					if (incrConfigSet.card.cards.get(i).type == 4) {
						return incrConfigSet.card.cards.get(i);
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Never returns null. With no tab section, a new ConfigTab is built on each call. When a
	 * section exists but its list is empty, the default tabs are written into that shared object,
	 * so later callers see them too.
	 */
	public ConfigTab getTabConfig() {
		ConfigTab tab = incrConfigSet != null ? incrConfigSet.tab : null;
		
		if (tab == null) {
			tab = new ConfigTab();
		}
		
		if (tab.tabs == null || tab.tabs.size() == 0) {
			tab.tabs = ConfigTab.getDefaultTabs();
		}
		
		return tab;
	}
	
	/**
	 * Counts the list from getTabConfig, so defaults are counted when no tabs are configured.
	 */
	public int getTabCount() {
		ConfigTab tab = getTabConfig();
		
		return tab.tabs != null ? tab.tabs.size() : 0;
	}

	public ConfigVideo getVideo() {
		return incrConfigSet != null ? incrConfigSet.video : null;
	}

	/**
	 * Never returns null. With an incremental set, a created default is cached in it. Without one,
	 * a new object comes back on each call.
	 */
	public ConfigSearch getSearch() {
		if (incrConfigSet == null) {
			return ConfigSearch.create();
		}

		if (incrConfigSet.search == null) {
			incrConfigSet.search = ConfigSearch.create();
		}

		return incrConfigSet.search;
	}
}
