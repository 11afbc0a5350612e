/*
 * Shows the current account name with logout and cancel buttons. Logout clears the user info and
 * reports SUCCEED; cancel reports LOGIN_CANCLE. Either way, the hosting ContainerActivity's SDK
 * callback gets the code and the activity closes.
 */
package com.lannoria.sdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannoria.platform.ZGApp;
import com.lannoria.platform.ZGPlatform;
import com.lannoria.platform.define.ZenErrorCode;
import com.lannoria.plugin.sdk.IPluginCallback;
import com.lannoria.sdk.R;
import com.lannoria.sdk.activity.ContainerActivity;

/**
 * Shows the logged-in account, with a logout and a cancel button.
 */
public class LogoutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cysdk_fragment_logout, container, false);
        final ZGApp app = ZGPlatform.getInstance().getApp();
        ((TextView) view.findViewById(R.id.tv_account)).setText(app.getUserInfo().getAccountName());
        view.findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user info is cleared before the callback runs, so the callback already sees
                // the user logged out.
                app.setUserInfo(null);
                finish(ZenErrorCode.SUCCEED);
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(ZenErrorCode.LOGIN_CANCLE);
            }
        });
        return view;
    }

    private void finish(ZenErrorCode errCode) {
        // The fragment must be hosted in ContainerActivity, or this cast fails.
        ContainerActivity activity = (ContainerActivity) getActivity();
        IPluginCallback callback = activity.getSdkCallback();
        if (callback != null) {
            // Both outcomes pass null as content, and without a callback the activity just closes.
            callback.onFinished(errCode, null);
        }
        activity.finish();
    }
}
