/*
 * Builds the app detail screen: once initialize wires it to a supplied root view and handler, it
 * requests one app's details by id and fills in the icon, text fields, screenshots and a download
 * button. The request goes through RequestManager with this object as the ResultCallback. onResult
 * stores the detail and posts msgDetailReady or msgError to an internal handler, and bindData
 * copies the stored appInfo onto the views. initialize must run first, because bindViews,
 * requestDetail and bindData all rely on the context, resources and views it sets.
 */
package com.dorridex.playgame.coin.lib.account;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorridex.playgame.coin.lib.e.ResultCallback;
import com.dorridex.playgame.coin.lib.download.DownloadCallback;
import com.dorridex.playgame.coin.lib.download.DownloadTask;
import com.dorridex.playgame.coin.lib.model2.AppDetail;
import com.dorridex.playgame.coin.lib.model2.AppDetailResponse;
import com.dorridex.playgame.coin.lib.model2.Screenshot;
import com.dorridex.playgame.coin.lib.net.RequestManager;
import com.dorridex.playgame.coin.lib.util.ImageLoader;
import com.dorridex.playgame.coin.lib.util.MessageSender;
import com.dorridex.playgame.coin.lib.util.PackageUtils;
import com.dorridex.playgame.coin.lib.widget.DownloadButton;
import com.dorridex.playgc_static_lib.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AppDetailView implements View.OnClickListener, DownloadCallback, ResultCallback {
    Context context;
    ImageView iconView;
    LinearLayout coverContainer;
    Handler handler;
    private View rootView;
    private TextView nameView;
    private TextView introView;
    private TextView sizeView;
    private TextView dateView;
    private TextView versionView;
    private RelativeLayout progressContainer;
    private TextView descView;
    private String appId;
    private ArrayList items;
    private AppDetail appInfo;
    private DownloadButton loadingView;
    private Resources resources;
    /**
     * Sent as the request action and checked again in onResult, so only replies to this request
     * are handled.
     */
    private final String actionName = "action_get_app_detail";
    /**
     * Message codes for uiHandler: msgDetailReady once appInfo is stored, msgError when the reply
     * is unusable or the detail lacks an id.
     */
    static final int msgDetailReady = 1;
    static final int msgError = 2;
    private Handler uiHandler = new AppDetailHandler(this);

    public AppDetailView() {
    }

    public static AppDetailView create() {
        return new AppDetailView();
    }

    /**
     * Adds one screenshot slot: a 200x320 pixel image with a placeholder background, then a 40x320
     * blank spacer. Three screenshots therefore add six children and take 3 × 240 = 720 pixels of
     * width.
     */
    private void addCover(String url) {
        ImageView iv = new ImageView(this.context);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setBackgroundDrawable(this.resources.getDrawable(this.resources.getIdentifier("playgc_app_detail_loadingpage", "drawable", "com.dorridex.playgc_static_lib")));
        this.coverContainer.addView(iv, new LinearLayout.LayoutParams(200, 320));
        if (url != null) {
            // The URL tag is set before loading so a later callback can match this view. A
            // drawable returned at once is shown immediately; otherwise the placeholder background
            // stays.
            iv.setTag(url);
            Drawable d = ImageLoader.loadDrawable(false, url, new TaggedImageCallback(this));
            if (d != null) {
                iv.setImageDrawable(d);
            }
        }
        this.coverContainer.addView(new View(this.context), new LinearLayout.LayoutParams(40, 320));
    }

    /**
     * Sends the outer handler a message carrying a text string, then asks for the detail with
     * platform, business code and app id; the reply arrives later in onResult.
     */
    private void requestDetail() {
        MessageSender.send(this.handler, 20011, 30010, "\u6b63\u5728\u52a0\u8f7d");
        List<NameValuePair> params = new ArrayList();
        params.add(new BasicNameValuePair("platform", "android"));
        params.add(new BasicNameValuePair("bizCode", "B157"));
        params.add(new BasicNameValuePair("id", this.appId));
        RequestManager.getInstance().request(this, 0, actionName, params, new AppDetailResponse());
    }

    /**
     * Looks up the views of the already inflated root and adds a full-size DownloadButton inside
     * the progress area; rootView, context and resources must be set first.
     */
    private void bindViews() {
        this.iconView = (ImageView) this.rootView.findViewById(R.id.iv_app_icon);
        this.nameView = (TextView) this.rootView.findViewById(R.id.tv_app_name);
        this.introView = (TextView) this.rootView.findViewById(R.id.tv_app_intro);
        this.sizeView = (TextView) this.rootView.findViewById(R.id.tv_app_size);
        this.dateView = (TextView) this.rootView.findViewById(R.id.tv_app_date);
        this.versionView = (TextView) this.rootView.findViewById(R.id.tv_app_version);
        this.progressContainer = (RelativeLayout) this.rootView.findViewById(R.id.layout_progressBar);
        this.coverContainer = (LinearLayout) this.rootView.findViewById(R.id.container_app_cover);
        this.descView = (TextView) this.rootView.findViewById(R.id.tv_app_desc);
        this.rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        this.loadingView = new DownloadButton(this.context, this.resources);
        this.progressContainer.addView(this.loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Fills the screen from appInfo; a missing detail or an empty id posts msgError instead of
     * binding anything.
     */
    final void bindData() {
        if (this.appInfo == null) {
            this.uiHandler.sendEmptyMessage(msgError);
        } else if (TextUtils.isEmpty(this.appInfo.getId())) {
            this.uiHandler.sendEmptyMessage(msgError);
        } else {
            String logo = this.appInfo.getLogo();
            if (logo != null) {
                Drawable d = ImageLoader.loadDrawable(false, logo, new ImageViewCallback(this));
                if (d != null) {
                    this.iconView.setImageDrawable(d);
                }
            }
            this.nameView.setText(this.appInfo.getName());
            StringBuffer buf = new StringBuffer();
            // Shows the download count followed by a fixed text suffix; the size goes through
            // PackageUtils.formatSize.
            buf.append(this.appInfo.getDownloadNum()).append("\u6b21\u4e0b\u8f7d");
            this.introView.setText(buf.toString());
            this.sizeView.setText(PackageUtils.formatSize(this.appInfo.getSize()));
            this.dateView.setText("\u66f4\u65b0\u65f6\u95f4:" + this.appInfo.getCreateTime());
            this.versionView.setText("\u7248\u672c:" + this.appInfo.getVersionName());
            // Each screenshot adds its own cover slot, in list order.
            Iterator it = this.appInfo.getScreenshots().iterator();
            while (it.hasNext()) {
                addCover(((Screenshot) it.next()).getUrl());
            }
            this.descView.setText(this.appInfo.getDesc());
            // Binds the download button to this app with this object as listener; progress then
            // reaches onUpdate, which changes nothing on this screen.
            this.loadingView.bindWithListener(this.appInfo, this);
        }
    }

    public void initialize(Context context, Resources resources, View rootView, Handler handler, ArrayList items) {
        this.context = context;
        this.handler = handler;
        this.resources = resources;
        this.rootView = rootView;
        this.items = items;
        // The first item is taken as the app id; with an empty list appId stays null and the
        // request is still sent.
        if (!items.isEmpty()) {
            this.appId = (String) items.get(0);
        }
        bindViews();
        requestDetail();
    }

    @Override
    public void onUpdate(DownloadTask task) {
    }

    @Override
    public void onResult(String action, String code, String message, Object response) {
        // Replies for other actions are ignored. Code "0" with an AppDetailResponse stores the
        // detail; anything else posts msgError carrying the server message.
        if (actionName.equals(action)) {
            if ("0".equals(code)) {
                if (response == null || !(response instanceof AppDetailResponse)) {
                    this.uiHandler.sendMessage(this.uiHandler.obtainMessage(msgError, message));
                    return;
                }
                this.appInfo = ((AppDetailResponse) response).getDetail();
                this.uiHandler.sendEmptyMessage(msgDetailReady);
                return;
            }
            this.uiHandler.sendMessage(this.uiHandler.obtainMessage(msgError, message));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is handled; it sends the outer handler a fixed pair of message codes.
        if (v.getId() == R.id.iv_back) {
            MessageSender.send(this.handler, 20011, 10001);
        }
    }
}
