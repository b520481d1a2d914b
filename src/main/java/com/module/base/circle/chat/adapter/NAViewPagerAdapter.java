/*
 * A ViewPager adapter that mixes plain views and fragments, choosing the path for each position by
 * getItemType (0 for a view, 1 for a fragment). View items are recorded in itemPositions and
 * activeItems, which getItemPosition and getCurrentItem read. Fragment adds, attaches and detaches
 * all go into one lazily opened FragmentTransaction, committed in finishUpdate, so the pager's
 * startUpdate, instantiate/destroy, setPrimaryItem, finishUpdate cycle applies them as a batch.
 * setPrimaryItem hides the previous fragment and shows the new one. SimpleNAPagerAdapter fills it
 * from a list of Gallery entries: photo and news entries become inflated views, and video entries
 * become player fragments, of which only the first built at the start position auto-plays.
 */
package com.module.base.circle.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.exoplayer.ExoController;
import com.alnedex.exoplayer.player.fragment.ExoVideoPlayerFragment;
import com.module.base.R;
import com.module.base.widget.IYouTubeRelativeLayout;
import com.open.widget.IRatioImageView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import uk.co.senab.photoview.PhotoView;

public abstract class NAViewPagerAdapter extends PagerAdapter {
    /**
     * destroyItem queues views removed from the pager here. instantiateView polls the queue but
     * discards the result.
     */
    public Queue<View> recycledViews = new LinkedList<>();
    /**
     * Maps each live view item to its position. Fragments are never added, so getItemPosition
     * reports POSITION_NONE for them.
     */
    public HashMap<Object, Integer> itemPositions = new HashMap<>();
    /**
     * Maps position to live view item, which getCurrentItem reads.
     */
    public SparseArray<Object> activeItems = new SparseArray<>();
    private CommonLog log = LogFactory.createLog("NAViewPagerAdapter");

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Any type other than 0 or 1 makes this return null.
        int type = getItemType(position);
        if (type == 1) {
            return instantiateFragment(container,position);
        } else if (type == 0) {
            return instantiateView(container, position);
        }
        return null;
    }

    public Object instantiateView(@NonNull ViewGroup container, int position) {
        long t = System.currentTimeMillis();
        // a recycled view is taken off the queue, but a new item is always created
        if(recycledViews.size() > 0) {
            recycledViews.poll();
        }

        // A null convert view is passed, so createItem always builds a new item.
        Object o = createItem(position, null);
        View view = (View) o;
        log.i("instantiateItem object %s, parent %s position:%s", o.hashCode(), view.getParent(), position);
        itemPositions.put(o, position);
        activeItems.put(position, o);
        // The view is added only if it has no parent yet, which avoids adding it to a second
        // parent.
        if (view.getParent() == null) container.addView(view);
        log.i("instantiateItem spent : " + (System.currentTimeMillis() - t));
        return o;
    }

    private final FragmentManager fragmentManager;

    public NAViewPagerAdapter(FragmentManager fragmentManager){
        this.fragmentManager = fragmentManager;
    }

    private FragmentTransaction currentTransaction = null;
    /**
     * Looks up a fragment by a tag built from the container id and getItemId and re-attaches it if
     * found; otherwise it creates and adds one under that tag. With the default getItemId,
     * position 3 in a container with id 100 gets the tag "android:switcher:100:3". All work is
     * queued on the shared transaction until finishUpdate.
     */
    public Object instantiateFragment(ViewGroup container, int position) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        final long itemId = getItemId(position);

        // Do we already have this fragment?
        String name = makeFragmentTag(container.getId(), itemId);
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            currentTransaction.attach((Fragment) fragment);
        } else {
            // fragment is null here, so createItem receives no convert view.
            fragment = (Fragment) createItem(position, fragment);
            currentTransaction.add(container.getId(), fragment,
                    makeFragmentTag(container.getId(), itemId));
        }
        // A newly added or re-attached fragment starts hidden from menus and marked not visible
        // unless it is already the primary item.
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    private static String makeFragmentTag(int container, long id) {
        return "android:switcher:" + container + ":" + id;
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        // A container id is required because fragment tags and transaction adds depend on it.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup collection, int position, @NonNull Object object) {
        if (object instanceof Fragment) {
            detachFragment(collection, position, object);
        } else {
            View view = (View) object;
            collection.removeView(view);
            recycledViews.add(view);
            itemPositions.remove(object);
            activeItems.remove(position);
        }
    }

    /**
     * The detach joins the open transaction and runs only when finishUpdate commits.
     */
    public void detachFragment(ViewGroup collection, int position, Object object) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        currentTransaction.detach((Fragment) object);
    }

    private Object currentPrimaryItem = null;

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object instanceof Fragment) {
            Fragment fragment = (Fragment) object;
            if (fragment != currentPrimaryItem) {
                if (currentPrimaryItem != null&&(currentPrimaryItem instanceof Fragment)) {
                    ((Fragment) currentPrimaryItem).setMenuVisibility(false);
                    ((Fragment) currentPrimaryItem).setUserVisibleHint(false);
                }
                if (fragment != null) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }
            }
        }

        if ((object instanceof View)&&this.currentPrimaryItem != null&&(this.currentPrimaryItem instanceof Fragment)) {
            ((Fragment) this.currentPrimaryItem).setMenuVisibility(false);
            ((Fragment) this.currentPrimaryItem).setUserVisibleHint(false);
        }

        currentPrimaryItem = object;
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (currentTransaction != null) {
            // commitNowAllowingStateLoss applies the batch synchronously, even after state is
            // saved. Clearing the field makes the next update open a new transaction.
            currentTransaction.commitNowAllowingStateLoss();
            currentTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        if(object instanceof Fragment){
            // A fragment is matched by its root view, since the pager holds the fragment object
            // and not its view.
            return ((Fragment)object).getView() == view;
        }else {
            return view == object;
        }
    }

    @Override
    public final int getItemPosition(Object object) {
        if (itemPositions.containsKey(object)) {
            return itemPositions.get(object);
        }
        return POSITION_NONE;
    }

    /**
     * Holds a page's root view and rejects null in its constructor.
     */
    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    public abstract Object createItem(int position, Object convertView);

    /**
     * By default the id equals the position, and it feeds into the fragment tag.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * By default every page is a plain view item.
     */
    public int getItemType(int position) {
        return 0;
    }

    public static class SimpleNAPagerAdapter extends NAViewPagerAdapter {
        private final Context context;
        private LayoutInflater inflater;
        private List<Gallery> galleries;
        private int currentPosition;
        private ProgressBar progressBar;
        /**
         * Stays true until the first fragment is created at currentPosition, so only one video
         * auto-plays.
         */
        private boolean autoPlay = true;

        public SimpleNAPagerAdapter(Context context, List<Gallery> galleries, FragmentManager fm, int currentPosition) {
            super(fm);
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            this.galleries = galleries;
            this.currentPosition = currentPosition;
        }

        @Override
        public int getCount() {
            return galleries == null ? 0 : galleries.size();
        }

        @Override
        public int getItemType(int position) {
            // Photo and news entries map to views and video entries to fragments. Any other gType
            // gives -1, for which createItem and instantiateItem return null.
            switch (getGalleryType(position)) {
                case Gallery.GALLERY_TYPE_PHOTO:
                case Gallery.GALLERY_TYPE_IYOUTUBE_NEWS:
                    return 0;
                case Gallery.GALLERY_TYPE_VIDEO:
                    return 1;
            }
            return -1;
        }

        public final int getGalleryType(int position) {
            return galleries.get(position).gType;
        }

        /**
         * instantiateView always passes null, so the inflate path runs. Only photo and news
         * entries reach this method through getItemType.
         */
        public View createView(int position, View convertView) {
            ViewHolder holder = null;
            Gallery gallery = galleries.get(position);
            if (convertView == null) {
                if (gallery.gType == Gallery.GALLERY_TYPE_PHOTO || gallery.gType == Gallery.GALLERY_TYPE_IYOUTUBE_NEWS) {
                    convertView = inflater.inflate(R.layout.item_gallery_photo, null);
                    holder = new PhotoViewHolder(convertView);
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (holder instanceof PhotoViewHolder) {
                PhotoViewHolder pvHolder = (PhotoViewHolder) holder;

                // One layout serves both types. The photo view shows for photos, and the thumbnail
                // container shows for news entries.
                pvHolder.photoView.setVisibility(gallery.gType == Gallery.GALLERY_TYPE_PHOTO ? View.VISIBLE : View.GONE);
                pvHolder.gifThumbnailContainer.setVisibility(gallery.gType == Gallery.GALLERY_TYPE_IYOUTUBE_NEWS ? View.VISIBLE : View.GONE);

                if (gallery.gType == Gallery.GALLERY_TYPE_PHOTO) {
                    // The progress bar is shown before the load starts and hidden in the finish
                    // callback. Both calls take effect only on the current page.
                    setProgressVisible(true, position);
                    GlideImageLoader.getInstance().loadImage(context, pvHolder.photoView, gallery.url, 0, 0, false, false, true, new GlideImageLoader.IGlideLoadListener() {
                        @Override
                        public void onLoadFinish(GlideImageLoader.GlideImg glideImg) {
                            setProgressVisible(false, position);
                        }
                    });
                } else {
                    int thumbnailWidth = gallery.thumbnailWidth;
                    int thumbnailHeight = gallery.thumbnailHeight;
                    // The ratio is width over height. For example, a 640×360 thumbnail gives about
                    // 1.778, and missing or non-positive dimensions fall back to 1.785.
                    float ratio = (thumbnailWidth > 0 && thumbnailHeight > 0) ? 1.0f * thumbnailWidth / thumbnailHeight : 1.785f;
                    String imgUrl = gallery.thumbnailUrl;

                    pvHolder.gifThumbnailContainer.setRation(ratio);
                    // The player container is sized to zero and given the same ratio as the
                    // thumbnail container.
                    pvHolder.gifNewsPlayerContainer.getLayoutParams().width = 0;
                    pvHolder.gifNewsPlayerContainer.getLayoutParams().height = 0;
                    pvHolder.gifNewsPlayerContainer.setRation(ratio);

                    int placeholderColor = GlideImageLoader.getPlaceholderColorBg();
                    GlideImageLoader.getInstance().loadImage(context, pvHolder.gifThumbnail, imgUrl, placeholderColor, 0, false, true, true, true, null);
                }
            }
            return convertView;
        }
        /**
         * instantiateFragment always passes null here. Auto-play is used only for the first
         * fragment built at currentPosition, so a later rebuild of that page, or any other page,
         * starts without it.
         */
        public Fragment createFragment(int position, Fragment convertView) {
            if (convertView == null) {
                Gallery gallery = galleries.get(position);
                Intent videoIntent = ExoController.createIntent(gallery.videoUrl, gallery.videoWidth,
                        gallery.videoHeight, gallery.thumbnailUrl, gallery.thumbnailWidth, gallery.thumbnailHeight, 0L);
                if (autoPlay && position == currentPosition) {
                    convertView = ExoVideoPlayerFragment.newInstance(videoIntent, true);
                    autoPlay = false;
                } else {
                    convertView = ExoVideoPlayerFragment.newInstance(videoIntent, false);
                }
            }
            return convertView;
        }

        /**
         * Does nothing when no progress bar is set or when the position is not the current page.
         */
        public void setProgressVisible(boolean show, int position) {
            if (progressBar == null) {
                return;
            }
            if (position == currentPosition) {
                progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public Object createItem(int position, Object convertView) {
            if (getItemType(position) == 0) {
                return createView(position, (View) convertView);
            }else if(getItemType(position) == 1){
                return createFragment(position, (Fragment) convertView);
            }
            return null;
        }

        public void setProgressBar(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public void setCurrentPosition(int position) {
            this.currentPosition = position;
        }

        /**
         * Returns the view item at the current position. Fragments are never stored in
         * activeItems, so a video page yields null.
         */
        public Object getCurrentItem() {
            return activeItems.get(currentPosition);
        }
    }

    public static class PhotoViewHolder extends ViewHolder {
        private PhotoView photoView;
        private IYouTubeRelativeLayout gifThumbnailContainer;
        private IRatioImageView gifThumbnail;
        private IYouTubeRelativeLayout gifNewsPlayerContainer;
        public PhotoViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            photoView = (PhotoView) itemView.findViewById(R.id.pv_gallery);
            gifThumbnailContainer = (IYouTubeRelativeLayout) itemView.findViewById(R.id.gallery_gif_thumbnail_container);
            gifThumbnail = (IRatioImageView) itemView.findViewById(R.id.gallery_gif_thumbnail);
            gifNewsPlayerContainer = (IYouTubeRelativeLayout) itemView.findViewById(R.id.gallery_gif_thumbnail_gif_news_player);
        }
    }

    public static class VideoViewHolder extends ViewHolder {
        protected VideoViewHolder() {
            super(null);
        }
    }

    /**
     * gType selects one of the three type constants. Photos use url, videos use the video and
     * thumbnail fields, and news entries use the thumbnail fields.
     */
    public static class Gallery implements Serializable {
        private static final int GALLERY_TYPE_PHOTO = 0;
        private static final int GALLERY_TYPE_VIDEO = 1;
        private static final int GALLERY_TYPE_IYOUTUBE_NEWS = 2;

        public String videoUrl;
        public int videoWidth;
        public int videoHeight;
        public String thumbnailUrl;
        public int thumbnailWidth;
        public int thumbnailHeight;
        public String url;
        public int gType;
        public long fileSize;
    }
}
