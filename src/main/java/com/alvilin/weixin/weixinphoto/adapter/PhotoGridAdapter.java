/*
 * Adapts a list of media records to a grid, with an optional QR-code cell fixed at position 0 when
 * the header flag is set, so every media position after it is shifted by one. Media cells load
 * their picture through a DownloadImageCache, using the local path when there is one and the
 * remote URL otherwise. The name and avatar shown on a media cell come from the user list. Lists
 * passed to the setters are stored by reference and are not copied, and a null list is ignored.
 * setItemSize must run before the grid inflates its cells, because sizes are applied only at
 * inflation.
 */
package com.alvilin.weixin.weixinphoto.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvilin.common.image.util.DateUtil;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.qrcode.QrcodeUtil;
import com.alvilin.common.qrcode.QrCodeException;
import com.alvilin.livevideo.R;
import com.alvilin.weixin.WeixinManager;
import com.alvilin.weixin.data.WeixinUser;
import com.alvilin.weixin.weixinphoto.cache.DownloadImageCache;
import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;

import java.util.List;

public final class PhotoGridAdapter extends BaseAdapter {

    private Context mContext = null;

    private List<WeixinMediaData> mMediaList;

    private DownloadImageCache mImageCache;

    /**
     * When true, position 0 is the QR cell and a media position p maps to list index p - 1 in
     * getCount, getItem, removeMedia and getView.
     */
    private boolean mHasHeader = false;

    /**
     * Both sizes stay 0 until setItemSize is called. The QR cell keeps its layout's own size if
     * either is 0, but media cells always get these values.
     */
    private int mItemWidth;

    private int mItemHeight;

    private String mQrCodeContent = "";

    /**
     * Values returned by getItemViewType must lie in 0 .. getViewTypeCount() - 1, which is why the
     * two types are 0 and 1.
     */
    private final int TYPE_QRCODE = 0;

    private final int TYPE_MEDIA = 1;

    private List<WeixinUser> mUsers = null;

    public PhotoGridAdapter(Context context, DownloadImageCache cache,
                            boolean hasHeader) {
        mContext = context;
        mImageCache = cache;
        mHasHeader = hasHeader;
    }

    /**
     * Hides the loading spinner and sets the QR bitmap. With empty content it returns first, so
     * the spinner stays visible. A QrCodeException is printed and leaves the image view as it was.
     */
    private static void showQrcode(QrCodeViewHolder holder, String content) {
        if (holder == null) {
            return;
        }
        if (StringUtil.isEmpty(content)) {
            Log.e("weixin", "qrcode isEmptyString-------------------------");
            return;
        }

        holder.loadingView.setVisibility(View.GONE);
        try {
            if (!StringUtil.isEmpty(content)) {
                Bitmap qrcodeMap = QrcodeUtil.createQrcodeBitmap(content, 300);
                holder.qrcodeView.setImageBitmap(qrcodeMap);
            }

        } catch (QrCodeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only newly inflated cells read these values, so recycled cells keep the size they were
     * created with.
     */
    public void setItemSize(int width, int height) {
        mItemWidth = width;
        mItemHeight = height;
    }

    public void setQrcodeContent(String content) {
        mQrCodeContent = content;
    }

    /**
     * Does not notify the grid, so the caller must call notifyDataSetChanged afterwards. Use
     * replaceMediaList to get the refresh automatically.
     */
    public void setMediaList(List<WeixinMediaData> list) {
        if (list != null) {
            mMediaList = list;
        }
    }

    public boolean isUsersEmpty() {
        return (mUsers == null || mUsers.size() == 0);
    }

    /**
     * Takes a grid position, not a list index. For example, with the header on, position 3 removes
     * list index 2. Returns false when there is no list or the index is past its end, and
     * refreshes the grid only on success.
     */
    public boolean removeMedia(int index) {
        boolean success = true;
        if (mHasHeader) {
            index--;
        }
        if (mMediaList != null && mMediaList.size() > index) {
            mMediaList.remove(index);
            notifyDataSetChanged();
        } else {
            success = false;
        }
        return success;
    }

    public void setUsers(List<WeixinUser> list) {
        if (list != null) {
            mUsers = list;
        }
    }

    /**
     * Invalidates rather than just changing the data, so the grid treats the previous data set as
     * no longer valid.
     */
    public void replaceMediaList(List<WeixinMediaData> list) {
        if (list != null) {
            mMediaList = list;
            notifyDataSetInvalidated();
        }
    }

    /**
     * With the header the count is never below 1, even with a null or empty list, so the QR cell
     * always shows. For example, 5 media items give 6 cells.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (mHasHeader) {
            if (mMediaList != null && mMediaList.size() > 0) {
                count = mMediaList.size() + 1;
            } else {
                count = 1;
            }
        } else {
            if (mMediaList == null) {
                count = 0;
            } else {
                count = mMediaList.size();
            }
        }
        return count;
    }

    /**
     * For the header cell, or when the list lookup throws, the Integer position is returned
     * instead of a WeixinMediaData, so callers must check the type.
     */
    @Override
    public Object getItem(int position) {
        try {
            if (!mHasHeader) {
                return mMediaList.get(position);
            } else if (position != 0) {
                return mMediaList.get(position - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (mHasHeader && position == 0) {
            return TYPE_QRCODE;
        } else {
            return TYPE_MEDIA;
        }
    }

    private class QrCodeViewHolder {
        ProgressBar loadingView;

        ImageView qrcodeView;

    }

    private class MediaViewHolder {
        ImageView mediaView;
        ImageView userAvatar;
        TextView nameView;
        TextView timeView;
    }

    /**
     * The grid recycles convertView only between cells of the same view type, so casting the tag
     * to the holder for that type matches what was stored at inflation.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == TYPE_QRCODE) {
            QrCodeViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(mContext,
                        R.layout.layout_weixin_qrcode_itemview, null);
                if (mItemWidth != 0 && mItemHeight != 0) {
                    LayoutParams param = new LayoutParams(mItemWidth,
                            mItemHeight);
                    convertView.setLayoutParams(param);
                }
                holder = new QrCodeViewHolder();
                holder.loadingView = (ProgressBar) convertView
                        .findViewById(R.id.qrcode_loading);
                holder.qrcodeView = (ImageView) convertView
                        .findViewById(R.id.qrcode_view);
                convertView.setTag(holder);
            } else {
                holder = (QrCodeViewHolder) convertView.getTag();
            }
            // The QR bitmap is regenerated on every bind, so a new setQrcodeContent value shows on
            // the next redraw.
            showQrcode(holder, mQrCodeContent);
        } else {
            MediaViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(mContext,
                        R.layout.layout_weixin_media_view, null);
                LayoutParams param = new LayoutParams(mItemWidth, mItemHeight);
                convertView.setLayoutParams(param);
                holder = new MediaViewHolder();
                holder.mediaView = (ImageView) convertView
                        .findViewById(R.id.media_view);
                holder.userAvatar = (ImageView) convertView
                        .findViewById(R.id.user_view);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.name);
                holder.timeView = (TextView) convertView
                        .findViewById(R.id.creat_time);
                convertView.setTag(holder);
            } else {
                holder = (MediaViewHolder) convertView.getTag();
            }

			// Uses the same position-to-index shift as getItem, and relies on position 0 never
			// reaching this branch when the header is on.
			WeixinMediaData media = null;
			if (mHasHeader) {
				media = mMediaList.get(position - 1);
			} else {
				media = mMediaList.get(position);
			}
			if (mImageCache != null && media != null && mImageCache != null
					&& media != null) {
				// A set refresh flag evicts both cache keys so the bitmap is decoded again. The
				// flag is cleared only when a local path exists, so URL-only items keep it set.
				if (media.refreshFlag) {
					if (!StringUtil.isEmpty(media.mediaPath)) {
						mImageCache.removeBitmap(media.mediaPath);
						mImageCache.removeBitmap(media.mediaUrl);
						media.refreshFlag = false;
					}
				}
				// A local path takes priority. A URL-only item is downloaded into the cache
				// directory under media.fileName.
				if (StringUtil.isEmpty(media.mediaPath)) {
					mImageCache.loadUrlIntoView(media.mediaUrl, holder.mediaView, media.fileName);
				} else {
					mImageCache.loadPathIntoView(media.mediaPath, holder.mediaView, media.fileName);
				}
            }

            // createTime is in seconds. It is widened to long before multiplying by 1000 so
            // millisecond values above the int range do not overflow; for example, 1,500,000,000 s
            // becomes 1,500,000,000,000 ms.
            holder.timeView.setText(DateUtil.format(
                    ((long) media.createTime) * 1000, DateUtil.DATE_PATTERN));

            // If the user is not found, the name and avatar are cleared, so a recycled view does
            // not keep the previous row's values.
            WeixinUser user = null;
            if (!StringUtil.isEmpty(media.weixinId)) {
                // Without a weixinId no lookup is made, so the cell falls through to the cleared
                // name and avatar.
                user = WeixinManager.findUser(mUsers, media.weixinId);
            }
            if (user != null) {
                holder.nameView.setText(user.nickName);
                ImageFetcher.getImageFetcher(mContext).displayImageSimple(
                        user.userImg, holder.userAvatar);
            } else {
                holder.nameView.setText("");
                holder.userAvatar.setImageDrawable(null);
            }
        }
        return convertView;
    }

}
