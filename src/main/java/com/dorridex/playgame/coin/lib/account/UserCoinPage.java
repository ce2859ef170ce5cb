/*
 * Shows the user's account, coin balance and data-traffic usage, and routes clicks to other
 * screens. initPage stores the context, resources, root view and parent handler, builds the views
 * with zero placeholders and the stored account, and then requests the balance; onResult forwards
 * results for its own action to a CoinMessageHandler. The layout3 and layout4 clicks send the
 * current coin string as element 0 of a list, together with a screen flag, to the parent handler,
 * while layout5 sends only its flag.
 */
package com.dorridex.playgame.coin.lib.account;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorridex.playgame.coin.lib.e.ResultCallback;
import com.dorridex.playgame.coin.lib.manager.PlayGCStaticLibManager;
import com.dorridex.playgame.coin.lib.model2.UserInfoResponse;
import com.dorridex.playgame.coin.lib.net.RequestManager;
import com.dorridex.playgame.coin.lib.util.MessageSender;
import com.dorridex.playgc_static_lib.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserCoinPage implements View.OnClickListener, ResultCallback {

	Context context;
	Handler handler;
	private Resources resources;

	private final String actionName = "action_get_user_coin";
	static final int loadWhat = 1;
	private final int failWhat = 2;
	/**
	 * Placeholder values before any data arrives; coin is what the recharge and transfer clicks
	 * pass on at click time.
	 */
	String coin = "0", allFlow = "0", leftFlow = "0";

	private View rootView;
	private ProgressBar progressBar;
	private ImageView userIcon;
	private TextView accountText, coinText, descText;
	/**
	 * Bound to the Looper of the thread that constructs this page.
	 */
	private Handler resultHandler = new CoinMessageHandler(this);

	public UserCoinPage() {
		super();
	}

	public static UserCoinPage newInstance() {
		return new UserCoinPage();
	}

	/**
	 * The coin value is placed in HTML font markup, and the flow values are shown with an "M"
	 * suffix.
	 */
	void showUserInfo(String account, String userCoin, String flow,
			String flowMargin) {
		accountText.setText(account);
		String coinContent = "<p><font size=\"18\" color=\"#ffffff\">wo点   </font> <font size=\"25\" color=\"#ffd053\">"
				+ userCoin + "</font></p>";
		coinText.setText(Html.fromHtml(coinContent));

		descText.setText("总流量" + flow + "M,可用流量" + flowMargin + "M");
		progressBar.setMax(100);
		// Progress is the used share as a truncated percentage, (flow - flowMargin) / flow * 100:
		// flow "100" and margin "25" give 75. For the "0", "0" call from initViews the result is
		// NaN, and casting NaN to int gives 0.
		int progress = (int) ((Double.parseDouble(flow) - Double
				.parseDouble(flowMargin)) / Double.parseDouble(flow) * 100);
		progressBar.setProgress(progress);

	}

	/**
	 * Every view field showUserInfo uses is assigned here, so this must run before it. The
	 * progress bar is created in code and added to progressBar_layout.
	 */
	private void initViews() {
		progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		int drawableId = resources.getIdentifier(
				"playgc_progress_color_horizontal", "drawable",
				"com.dorridex.playgc_static_lib");
		// getIdentifier returns 0 when no drawable with that name exists in the given package, and
		// in that case the default horizontal style is kept.
		if (drawableId != 0) {
			progressBar
					.setProgressDrawable(resources.getDrawable(drawableId));
		}

		LinearLayout layout = (LinearLayout) rootView
				.findViewById(R.id.progressBar_layout);
		layout.addView(progressBar, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		userIcon = (ImageView) rootView.findViewById(R.id.user_icon);
		accountText = (TextView) rootView.findViewById(R.id.user_account);
		coinText = (TextView) rootView.findViewById(R.id.user_coin);
		descText = (TextView) rootView.findViewById(R.id.desc_txt);

		rootView.findViewById(R.id.iv_back).setOnClickListener(this);
		rootView.findViewById(R.id.layout3).setOnClickListener(this);
		rootView.findViewById(R.id.layout4).setOnClickListener(this);
		rootView.findViewById(R.id.layout5).setOnClickListener(this);

		showUserInfo(PayPrefs.getInstance(context).getAccount(), "0", "0", "0");
	}

	/**
	 * A progress message goes to the parent handler first; the response is parsed into a
	 * UserInfoResponse and returned through onResult.
	 */
	private void requestUserCoin() {
		MessageSender.send(handler, 20011, 30010, "正在加载信息...");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("platform", "android"));
		params.add(new BasicNameValuePair("bizCode", "B140"));
		params.add(new BasicNameValuePair("appId", PayPrefs.getInstance(context)
				.getAppId()));
		params.add(new BasicNameValuePair("mmId", PayPrefs.getInstance(context)
				.getMmId()));
		RequestManager.getInstance().request(this, 0,
				actionName, params, new UserInfoResponse());
	}

	/**
	 * The views are built before the request is sent, so they exist when a result is handled.
	 */
	public void initPage(Context context, Resources resources, View rootView,
			Handler parentHandler) {
		this.context = context;
		this.handler = parentHandler;
		this.resources = resources;
		this.rootView = rootView;
		initViews();
		requestUserCoin();

	}

	@Override
	public void onResult(String action, String code, String msg, Object data) {
		// Unlike the other pages, a failure forwards the response data rather than the code.
		if ("0".equals(code)) {
			if (actionName.equals(action)) {
				resultHandler.obtainMessage(loadWhat, data).sendToTarget();
			}

		} else {
			if (actionName.equals(action)) {
				resultHandler.obtainMessage(failWhat, data).sendToTarget();
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.iv_back) {
			MessageSender.send(handler, 20011, 10001);
		} else if (view.getId() == R.id.layout3) {
			ArrayList obj = new ArrayList();
			obj.add(0, coin);
			MessageSender.send(handler, 20011, 10003, PlayGCStaticLibManager.ACTIVITY_RECHARGE_FLAG, obj);
		} else if (view.getId() == R.id.layout4) {
			ArrayList obj = new ArrayList();
			obj.add(0, coin);
			MessageSender.send(handler, 20011, 10003, PlayGCStaticLibManager.ACTIVITY_TURN_FLAG, obj);
		} else if (view.getId() == R.id.layout5) {
			MessageSender.send(handler, 20011, 10003, PlayGCStaticLibManager.ACTIVITY_HUANLIUL_FLAG, null);
		}
	}
}
