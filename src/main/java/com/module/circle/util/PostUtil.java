/*
 * Publishes a circle post in the background while showing it at once as a pending entry. publish
 * creates a PostTask. Its start builds a placeholder CirPostModel under a temporary id and
 * announces it, then prepares the media: video through FFmpegVideoHandler tasks, images through
 * ImageHandler. It uploads the files with UploadUtil and sends the post through XZCircleDataAgent.
 * The singleton owns the pending-post list and the listeners, and changes the list only inside the
 * notify methods, which run on mainHandler's thread. A media post reports progress 10, 20, upload
 * progress, 90 and 100 on success, and each failure path ends in notifyPostFinished with success
 * false.
 */
package com.module.circle.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnedex.core.utils.VideoUtil;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.luck.picture.lib.FFmpegVideoHandler;
import com.luck.picture.lib.ImageHandler;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.model.CirImg;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.model.CirVideo;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.widget.AtUserInfo;
import com.module.base.config.ConfigCircle;
import com.module.base.share.ShareInfo;
import com.module.base.share.ShareNews;
import com.module.base.share.SharePost;
import com.module.circle.XZCircleDataAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
	1.创建CirPostModel实例作为待发帖子，通知监听者
	2.处理并上传图片或视频，更新发表状态，最后提交帖子
 */
public final class PostUtil {
	/**
	 * Created without a looper argument, so it is bound to the looper of the thread that first
	 * calls getInstance; the notify methods compare the current looper with it to decide between
	 * running inline and posting.
	 */
	private final Handler mainHandler = new Handler();
	private static PostUtil instance;
	/**
	 * Temporary ids are this prefix followed by the creation time in milliseconds; the server's
	 * own id arrives later in PostResult.postId.
	 */
	private static String postIdPrefix = "virId";

	private ArrayList<OnPostResultListener> listeners = new ArrayList<>();
	/**
	 * Pending posts, newest first: added when a task announces its placeholder, removed when that
	 * task finishes either way.
	 */
	private ArrayList<CirPostModel> posts = new ArrayList<>();

	private PostUtil() {
	}

	/**
	 * Lazy singleton; the second null check inside the class lock stops two threads that both saw
	 * null from each creating an instance.
	 */
	public static PostUtil getInstance() {
		if (instance == null) {
			synchronized (PostUtil.class) {
				if (instance == null) {
					instance = new PostUtil();
				}
			}
		}
		return instance;
	}

	/**
	 * Null and already-registered listeners are ignored. A new listener immediately receives the
	 * live pending list itself, not a copy, on the calling thread.
	 */
	public void addListener(OnPostResultListener l){
		if (l==null||listeners.contains(l)){
			return;
		}
		listeners.add(l);

		l.onPostListLoaded(posts);	//更新当前所有未完成发帖数据
	}

	public void removeListener(OnPostResultListener l) {
		if (l == null) {
			return;
		}
		listeners.remove(l);
	}

	/**
	 * Null models are dropped before touching the list.
	 */
	private void notifyPostCreated(final CirPostModel p) {
		if (p == null) {
			return;
		}
		// Already on mainHandler's thread, so list and listeners are touched inline; otherwise the
		// same work is posted so the list is only changed on that thread.
		if (Looper.myLooper() == mainHandler.getLooper()) {
			// Inserting at index 0 keeps the list newest first.
			posts.add(0, p);
			for (OnPostResultListener l : listeners) {
				l.onPostCreated(p);
			}
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					posts.add(0, p);
					for (OnPostResultListener l : listeners) {
						l.onPostCreated(p);
					}
				}
			});
		}
	}

	/**
	 * Forwards a 0 to 100 progress value for a temporary id to every listener on mainHandler's
	 * thread; nothing is stored.
	 */
	private void notifyPostProgress(final String postId, final int progress) {
		if (Looper.myLooper() == mainHandler.getLooper()) {
			for (OnPostResultListener l : listeners) {
				l.onPostProgress(postId, progress);
			}
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					for (OnPostResultListener l : listeners) {
						l.onPostProgress(postId, progress);
					}
				}
			});
		}
	}

	/**
	 * The pending entry is removed before listeners run, so a listener that reads the list no
	 * longer sees it.
	 */
	private void notifyPostFinished(final String postId, final boolean success, final PostResult result) {
		if (Looper.myLooper() == mainHandler.getLooper()) {
			for (CirPostModel p:posts){
				if(p.getPostId().equals(postId)){
					posts.remove(p);
					// Only the first entry with this id is removed; the break also stops the
					// for-each after the removal, which would otherwise throw
					// ConcurrentModificationException.
					break;
				}
			}
			for (OnPostResultListener l : listeners) {
				l.onPostFinished(postId, success, result);
			}
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					for (CirPostModel p:posts){
						if(p.getPostId().equals(postId)){
							posts.remove(p);
							break;
						}
					}

					for (OnPostResultListener l : listeners) {
						l.onPostFinished(postId, success, result);
					}
				}
			});
		}
	}

	/**
	 * Runs the task's first steps synchronously on the calling thread; later steps continue in
	 * upload, FFmpeg and network callbacks.
	 */
	public void publish(String cirId, String content, ArrayList<LocalMedia> videoPath, ShareInfo shareInfo,ArrayList<AtUserInfo> idNameMap) {
		new PostTask(cirId, content, videoPath, shareInfo,idNameMap).start();
	}

	/**
	 * One task per publish call; it keeps the inputs and the temporary postId that every later
	 * step reports under.
	 */
	public static final class PostTask {
		private String circleId;
		private String content;
		private ArrayList<LocalMedia> mediaList;
		private String postId;
		private ShareInfo shareInfo;
		private ArrayList<AtUserInfo> atUsers;

		private PostTask(String cirId, String cont, ArrayList<LocalMedia> medias, ShareInfo shareInfo,ArrayList<AtUserInfo> atUsers) {
			circleId = cirId;
			content = cont;

			// Null content stays null; other content loses leading and trailing whitespace before
			// it is shown or sent.
			if(content!=null){
				content = content.trim();
			}
			mediaList = medias;
			this.shareInfo = shareInfo;
			this.atUsers = atUsers;
		}

		public void start() {
			// Must run first, since it assigns postId, which every later progress and finish call
			// uses.
			buildPendingPost();

			// Only the first item's type picks the route, so a list is handled as one video or as
			// all images. An empty list goes straight to submit with no media.
			if (mediaList.size() > 0) {
				// 2: 视频, 1: 图片
				if (2 == PictureMimeType.a(mediaList.get(0).a())) {
					processSingleVideo();
				} else if (1 == PictureMimeType.a(mediaList.get(0).a())) {
					processImages();
				}
			} else {
				submit(null, null);
			}
		}

		/**
		 * Builds the placeholder shown while the post uploads, from the same inputs later sent to
		 * the server.
		 */
		private void buildPendingPost() {
			long t = System.currentTimeMillis();
			String p = postIdPrefix + t;

			final CirPostModel model = new CirPostModel();
			model.setUserName(CircleUserUtil.getUserName());
			model.setIcon(CircleUserUtil.getUserIcon());
			model.setCircleId(circleId);
			model.setPostId(p);
			model.setText(content);
			model.setUserId(CircleUserUtil.getUserId());

			// Seconds since the epoch, truncated: t = 1234567 ms gives 1234.
			int timestamp = (int) (t / 1000);
			model.setPostTime(timestamp);

			if (mediaList.size() > 0) {
				if (2 == PictureMimeType.a(mediaList.get(0).a())) {
					String imagePath = "";
					int width = 0;
					int height = 0;
					int mimeType = 0;
					long fileSize = 0;
					LocalMedia media = mediaList.get(0);
					// Of the three path and size sets, the first branch whose check passes wins.
					// processSingleVideo, uploadVideo and uploadImages test the same order, so the
					// preview and the upload point at the same file.
					if (media.g() && !TextUtils.isEmpty(media.c())) {
						imagePath = media.c();
						width = media.p();
						height = media.q();
						mimeType = media.t();
						fileSize = media.r();
					} else if (media.k() && !TextUtils.isEmpty(media.j())) {
						imagePath = media.j();
						width = media.l();
						height = media.m();
						mimeType = media.s();
						fileSize = media.o();
					} else {
						imagePath = media.b();
						width = media.h();
						height = media.i();
						mimeType = media.d();
						fileSize = media.n();
					}

					long thumbSize = 0;
					String thumbPath = "";
					int thumbWidth = 0;
					int thumbHeight = 0;
					// Without a usable separate thumbnail, the preview reuses the video's own path
					// and size, and thumbSize stays 0.
					if (media.u() && !TextUtils.isEmpty(media.v())) {
						thumbPath = media.v();
						thumbWidth = media.w();
						thumbHeight = media.x();
						thumbSize = media.y();
					} else {
						thumbPath = imagePath;
						thumbWidth = width;
						thumbHeight = height;
					}

					CirVideo video = new CirVideo();
					video.setUrl(imagePath);
					video.setDuration(mimeType);
					video.setFileSize(fileSize);

					CirImg image = new CirImg();
					image.setUrl(thumbPath);
					image.setWidth(thumbWidth);
					image.setHeight(thumbHeight);
					image.setFileSize(thumbSize);
					video.setThumbnail(image);

					model.setVideo(video);
				} else {
					ArrayList<CirImg> images = new ArrayList<>(mediaList.size());
					for (int i = 0; i < mediaList.size(); i++) {
						String imagePath = "";
						int width = 0;
						int height = 0;
						long fileSize = 0;
						LocalMedia media = mediaList.get(i);
						if (media.g() && !TextUtils.isEmpty(media.c())) {
							imagePath = media.c();
							width = media.p();
							height = media.q();
							fileSize = media.r();
						} else if (media.k() && !TextUtils.isEmpty(media.j())) {
							imagePath = media.j();
							width = media.l();
							height = media.m();
							fileSize = media.o();
						} else {
							imagePath = media.b();
							width = media.h();
							height = media.i();
							fileSize = media.n();
						}

						CirImg image = new CirImg();
						image.setUrl(imagePath);
						image.setWidth(width);
						image.setHeight(height);
						image.setFileSize(fileSize);
						images.add(image);
					}
					model.setImages(images);
				}
			}

			model.setPostTime(timestamp);

			// shareType 1 carries a shared news item, 2 a shared post. An existing sharePost is
			// reused, otherwise one is derived from the post.
			if (shareInfo != null) {
				if (shareInfo.news != null) {
					model.shareType = 1;
					model.shareNews = ShareNews.shiftFromNews(shareInfo.news);
				} else if (shareInfo.post != null) {
					model.shareType = 2;
					if (shareInfo.post.sharePost == null) {
						model.sharePost = SharePost.shiftFromPost(shareInfo.post);
					} else {
						model.sharePost = shareInfo.post.sharePost;
					}

					try{
						int atSize = atUsers == null ? 0 :atUsers.size();
						if(atSize>0){
							// Copied into a new list so later changes to the caller's list don't
							// alter the placeholder; the AtUserInfo objects themselves are shared.
							model.idNameMap = new ArrayList<AtUserInfo>(atUsers);
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				} else if (shareInfo.circle != null) {

				}
			}

			// Set before the placeholder is announced so later steps and listeners use the same
			// id.
			this.postId = p;
			getInstance().notifyPostCreated(model);
		}

		/**
		 * Leads to one of three outcomes. With both the first-branch video and the thumbnail
		 * present it uploads at once. Without that video it starts one FFmpeg task and continues
		 * from its callback. With only the thumbnail missing it starts a thumbnail task.
		 */
		private void processSingleVideo() {
			getInstance().notifyPostProgress(postId, 10);
			LocalMedia media = mediaList.get(0);

			boolean hasLocalVideo = false;
			boolean hasLocalThumb = false;
			String imagePath = "";
			int width = 0;
			int height = 0;
			if (media.g() && !TextUtils.isEmpty(media.c())) {
				// 视频已经压缩完成
				hasLocalVideo = true;

				imagePath = media.c();
				width = media.p();
				height = media.q();
			} else if (media.k() && !TextUtils.isEmpty(media.j())) {
				// 视频已经剪裁完成
				imagePath = media.j();
				width = media.l();
				height = media.m();
			} else {
				// 视频还没压缩
				imagePath = media.b();
				width = media.h();
				height = media.i();
			}

			if (media.u() && !TextUtils.isEmpty(media.v())) {
				hasLocalThumb = true;
			}

			if (hasLocalVideo && hasLocalThumb) {
				uploadVideo();
			} else if (!hasLocalVideo) {
				FFmpegVideoHandler.FFmpegTask t = FFmpegVideoHandler.FFmpegTask.a(imagePath, width, height, VideoUtil.getThumbnailPath(BaseMainApplication.getInstance(), new File(imagePath).getName()), new FFmpegVideoHandler.FFmpegListener() {
					@Override
					public void a(boolean success, String path, int width, int height, long duration) {
						if (success) {
							media.c(success);
							media.e(path);
							media.m(width);
							media.n(height);
							media.d(duration);
						}
					}

					@Override
					public void a(boolean success, String path, long originsize) {
						if (success) {
							media.a(success);
							media.c(path);
							media.c(originsize);
							media.l(media.k() ? media.s() : media.d());
						}

						// 压缩之后检查封面是否已生成
						boolean hasThumb = false;
						if (media.u() && !TextUtils.isEmpty(media.v())) {
							hasThumb = true;
						}
						if (hasThumb) {
							uploadVideo();
						} else {
							getInstance().notifyPostFinished(postId, false, null);
						}
					}

					@Override
					public void a(boolean success, String path, long duration, int bitrate) {

					}
				});
				FFmpegVideoHandler.a().a(t);
			} else if (!hasLocalThumb) {
				// Only the thumbnail is missing. Success records it and uploads, and failure ends
				// the post.
				FFmpegVideoHandler.FFmpegTask t = FFmpegVideoHandler.FFmpegTask.a(imagePath, VideoUtil.getThumbnailPath(BaseMainApplication.getInstance(), new File(imagePath).getName()), new FFmpegVideoHandler.FFmpegListener() {
					@Override
					public void a(boolean success, String path, int width, int height, long duration) {
						if (success) {
							media.c(success);
							media.e(path);
							media.m(width);
							media.n(height);
							media.d(duration);
						}

						if (success) {
							uploadVideo();
						} else {
							getInstance().notifyPostFinished(postId, false, null);
						}
					}

					@Override
					public void a(boolean success, String path, long duration) {

					}

					@Override
					public void a(boolean success, String path, long duration, int bitrate) {

					}
				});
				FFmpegVideoHandler.a().a(t);
			}
		}

		/**
		 * Sends two files, the chosen video path and the thumbnail path. The returned map is read
		 * with those same local paths as keys to get the values placed in the ConfigCircle.Video.
		 */
		private void uploadVideo() {
			prepareUpload();

			getInstance().notifyPostProgress(postId, 20);

			LocalMedia media = mediaList.get(0);
			String imagePath = "";
			int mimeType = 0;
			long duration = 0;
			if (media.g() && !TextUtils.isEmpty(media.c())) {
				// 视频已经压缩完成
				imagePath = media.c();
				mimeType = media.t();
				duration = media.r();
			} else if (media.k() && !TextUtils.isEmpty(media.j())) {
				// 视频已经剪裁完成
				imagePath = media.j();
				mimeType = media.s();
				duration = media.o();
			} else {
				// 视频还没压缩
				imagePath = media.b();
				mimeType = media.d();
				duration = media.n();
			}

			String thumbPath = media.v();
			int thumbWidth = media.w();
			int thumbHeight = media.x();
			long thumbSize = media.y();

			final ArrayList<String> paths = new ArrayList<>(2);
			paths.add(imagePath);
			paths.add(thumbPath);

			// Copied into final locals because the anonymous callback below reads them.
			final int type = mimeType;
			final long d = duration;
			final String fileName = imagePath;
			final String tn = thumbPath;
			final int tnWidth = thumbWidth;
			final int tnHeight = thumbHeight;
			final long tnSize = thumbSize;

			UploadUtil.getInstance().upload(paths, new UploadUtil.IUploadResult() {
				@Override
				public void onProgress(int process) {
					// Spreads upload progress over up to 85, never below 20: with two paths and
					// process 1, 85 * 1 / 2 is 42 in integer division, so 42 is reported.
					int max = Math.max(20, 85 * process / paths.size());
					getInstance().notifyPostProgress(postId, max);
				}

				@Override
				public void onResult(boolean success, HashMap<String, String> info) {
					if (success) {
						submit(new ConfigCircle.Video(type, d, info.get(fileName), new ConfigCircle.Image(tnWidth, tnHeight, tnSize, info.get(tn))), null);
					} else {
						getInstance().notifyPostFinished(postId, false, null);
					}
				}
			});
		}

		/**
		 * Collects the entries that still need the image handler, once per distinct path, then
		 * uploads whether or not that step succeeds.
		 */
		private void processImages() {
			getInstance().notifyPostProgress(postId, 10);

			ArrayList<LocalMedia> compressLst = new ArrayList<>();
			for (int i = 0; i < mediaList.size(); i++) {
				LocalMedia media = mediaList.get(i);
				boolean hasCompressed = false;
				if (media.g() && !TextUtils.isEmpty(media.c())) {
					// 压缩完成
					hasCompressed = true;
				} else {
					// 含有相同路径的media
					for (LocalMedia m : compressLst) {
						// An entry whose path equals one already queued is not queued again; its
						// result is copied back below.
						if (media.b().equals(m.b())) {
							hasCompressed = true;
							break;
						}
					}
				}

				if (!hasCompressed) {
					compressLst.add(media);
				}
			}

			if (compressLst.size() > 0) {
				ImageHandler.a().a(BaseMainApplication.getInstance(), PictureSelectionConfig.a(), compressLst, new ImageHandler.OnImageResultListener() {
					@Override
					public void a(boolean success, List<LocalMedia> org, List<LocalMedia> compressed) {
						if (success && compressed != null && compressed.size() > 0) {
							for (LocalMedia m : compressed) {
								if (m.g() && !TextUtils.isEmpty(m.c())) {
									// Copies each result onto every entry sharing its path, so
									// duplicates pick up the same output.
									for (int i = 0; i < mediaList.size(); i++) {
										LocalMedia _m = mediaList.get(i);
										if (_m.b().equals(m.b())) {
											_m.a(m.g());
											_m.c(m.c());
											_m.i(m.p());
											_m.j(m.q());
											_m.c(m.r());
										}
									}
								}
							}
						}

						// Runs on failure too; entries left unchanged then upload through their
						// fallback path.
						uploadImages();
					}
				});
			} else {
				uploadImages();
			}
		}

		/**
		 * paths is built in mediaList order, so index i of paths and of mediaList refer to the
		 * same item below.
		 */
		private void uploadImages() {
			prepareUpload();

			getInstance().notifyPostProgress(postId, 20);

			ArrayList<String> paths = new ArrayList<>(mediaList.size());
			for (int i = 0; i < mediaList.size(); i++) {
				LocalMedia media = mediaList.get(i);
				String localPath = "";
				if (media.g() && !TextUtils.isEmpty(media.c())) {
					localPath = media.c();
				} else if (media.k() && !TextUtils.isEmpty(media.j())) {
					localPath = media.j();
				} else {
					localPath = media.b();
				}

				paths.add(localPath);
			}

			UploadUtil.getInstance().upload(paths, new UploadUtil.IUploadResult() {
				@Override
				public void onProgress(int process) {
					// Same scaling as the video upload: with three paths and process 2, 85 * 2 / 3
					// is 56.
					int max = Math.max(20, 85 * process / paths.size());
					getInstance().notifyPostProgress(postId, max);
				}

				@Override
				public void onResult(boolean success, HashMap<String, String> info) {
					if (success) {
						int size = paths.size();
						ArrayList<ConfigCircle.Image> imgs = new ArrayList<>(size);
						// Relies on the index alignment above; entries sharing a local path read
						// the same value from info.
						for (int i = 0; i < size; i++) {
							LocalMedia media = mediaList.get(i);

							int width = 0;
							int height = 0;
							long fileSize = 0;
							if (media.g() && !TextUtils.isEmpty(media.c())) {
								width = media.p();
								height = media.q();
								fileSize = media.r();
							} else if (media.k() && !TextUtils.isEmpty(media.j())) {
								width = media.l();
								height = media.m();
								fileSize = media.o();
							} else {
								width = media.h();
								height = media.i();
								fileSize = media.n();
							}

							String path = paths.get(i);
							imgs.add(new ConfigCircle.Image(width, height, fileSize, info.get(path)));
						}

						submit(null, imgs);
					} else {
						getInstance().notifyPostFinished(postId, false, null);
					}
				}
			});
		}


		private void prepareUpload() {

		}

		/**
		 * Progress 90 marks the network step. Absent media is sent as null, while absent share
		 * data is sent as empty strings and shareType 0.
		 */
		private void submit(ConfigCircle.Video v, ArrayList<ConfigCircle.Image> imgs) {
			getInstance().notifyPostProgress(postId, 90);

			String photosStr = null;
			String videoStr = null;
			String news = "";
			String postStr = "";
			int shareType = 0;

			String idNames = "";	// json类型数组 包含id name 起始结束位置
			Gson g = new GsonBuilder().disableHtmlEscaping().create();
			if (shareInfo != null) {
				if (shareInfo.news != null) {
					shareType = 1;
					ShareNews shareNews = ShareNews.shiftFromNews(shareInfo.news);
					news = g.toJson(shareNews);
				} else if (shareInfo.post != null && shareInfo.circle != null) {
					shareType = 2;
					if (shareInfo.post.sharePost != null) {
						postStr = g.toJson(shareInfo.post.sharePost);
					} else {
						final SharePost sharePost = SharePost.shiftFromPost(shareInfo.post);
						postStr = g.toJson(sharePost);
					}

					try{
						// Produces an array such as [{"id":..,"name":..,"start":..,"end":..}], and
						// stays "" when there are no mentioned users.
						JSONArray array = new JSONArray();
						int atSize = atUsers == null ?0:atUsers.size();
						if(atSize>0){
							for (AtUserInfo atInfo:atUsers){
								JSONObject object = new JSONObject();
								object.put("id", atInfo.id);
								object.put("name", atInfo.name);
								object.put("start", atInfo.start);
								object.put("end", atInfo.end);
								array.put(object);
							}
							idNames = array.toString();
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
			if (v != null) {
				videoStr = g.toJson(v);
			}
			if (imgs != null) {
				photosStr = g.toJson(imgs);
			}

			XZCircleDataAgent.publishPost(circleId, content, videoStr, photosStr, "0x0819ff", shareType, news, postStr, "", idNames, new IRequestCallback.IRequestCallbackAdapter(-1L) {
				@Override
				public Object parseResponse(long requestId, JSONObject obj) {
					// Only a response whose code is 200 becomes a PostResult; any other or missing
					// body yields null.
					if (obj != null && obj.optInt("code") == 200) {
						PostResult res = new PostResult();
						res.postId = obj.optString("postId");
						res.cpack = obj.optString("cpack");
						res.shareUrl = obj.optString("shareUrl");
						res.postTime = obj.optInt("postTime");
						return res;
					}

					return null;
				}

				@Override
				public void onSuccess(long requestId, Result result) {
					PostResult res = (PostResult) result.getData();
					// Progress reaches 100 before the finish call, which removes the pending
					// entry.
					getInstance().notifyPostProgress(postId, 100);
					getInstance().notifyPostFinished(postId, true, res);
				}

				@Override
				public void onFailure(long requestId, int statusCode, JSONObject obj, String reason) {
					getInstance().notifyPostFinished(postId, false, null);
				}
			});
		}
	}

	/**
	 * Filled from the response by optString and optInt, so missing keys become "" or 0.
	 */
	public static final class PostResult {
		public String postId;
		public String cpack;
		public String shareUrl;
		public int postTime;
	}

	/**
	 * Every callback except onPostListLoaded is delivered on mainHandler's thread;
	 * onPostListLoaded runs on the thread that called addListener.
	 */
	public interface OnPostResultListener {
		void onPostCreated(CirPostModel model);
		void onPostProgress(String postId, int progress);
        void onPostFinished(String postId, boolean success, PostResult res);
		void onPostListLoaded(ArrayList<CirPostModel> posts);
	}
}
