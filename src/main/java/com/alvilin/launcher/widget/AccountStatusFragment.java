/*
 * Shows the bound account. onCreateView inflates the layout and hands it to initView, which fills
 * in the user name, a status line, an avatar and an unbind button. The avatar starts as a local
 * default image and is then requested from a URL built from a user ID read from system settings.
 * Clicking the button opens an unbind dialog.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.common.api.AccountApi;
import com.alvilin.common.config.AppSettings;
import com.alvilin.common.config.HttpSetting;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.livevideo.R;

public class AccountStatusFragment extends Fragment {

    private TextView mForumNameView;
    private ImageView mForumPhotoView;
    private Context mContext;
    private Button mUnbindAccount;
    
    private void initView(View view){
        // mContext comes from getActivity(), so initView must run while the fragment is attached;
        // calling it from onCreateView satisfies that.
        mContext = getActivity();
        mForumNameView = (TextView)view.findViewById(R.id.forum_id);
        mForumNameView.setText(AccountApi.getUserName(mContext));
        // The tip is the localized prefix with the configured account URL appended directly; no
        // separator is added here.
        String content = getResources().getString(R.string.account_already_binded)
                + AppSettings.accountNetworkUrl;
        ((TextView) view.findViewById(R.id.status_tips)).setText(content);
        mForumPhotoView = (ImageView)view.findViewById(R.id.forum_photo);
        // define the def image
        mForumPhotoView.setImageDrawable(view.getResources().getDrawable(R.drawable.default_forum_photo));
        // HttpSetting.forumAvatarUrl is used as a format pattern, with the user ID string from
        // system settings as its only argument.
        ImageFetcher.getImageFetcher(mContext).displayImageSimple(
                String.format(HttpSetting.forumAvatarUrl,
                        Settings.System.getString(mContext.getContentResolver(),"usrID")), mForumPhotoView);
        
        mUnbindAccount = (Button)view.findViewById(R.id.unbind);
        // Focus goes to the unbind button so it is the selected control when the screen appears.
        mUnbindAccount.requestFocus();
        mUnbindAccount.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                showUnbindAccountDialog();
            }
        });
    }
    
    private void showUnbindAccountDialog() {
        new UnbindAccountDialog(getActivity()).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent and attachToRoot false; the returned view is attached by the
        // fragment machinery, not here.
        View view = inflater.inflate(R.layout.layout_frag_account_status, null , false);
        initView(view);
        return view;
    }

}
