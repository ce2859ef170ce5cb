/*
 * Shows a draggable floating menu and a full-screen activity dialog as TYPE_PHONE overlay windows,
 * using one shared instance. init must run first: it stores the resources, the host handler and
 * the root view, reads the screen and status bar sizes, and calls showFloat, which builds the menu
 * on first use. Menu clicks and touches post codes to messageHandler (FloatHandler). FloatHandler
 * calls back into toggleDetail, showDialog, cleanMemory and reportEvent, and reportEvent forwards
 * to the host's uiHandler through MessageSender. Network replies arrive in onResult and are posted
 * to messageHandler, so list updates and toasts run on its thread. floatShown and dialogShown
 * track which windows are attached.
 */
package com.dorridex.playgame.coin.lib.account;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorridex.playgame.coin.lib.e.ResultCallback;
import com.dorridex.playgame.coin.lib.manager.PlayGCStaticLibManager;
import com.dorridex.playgame.coin.lib.model2.ActivityItem;
import com.dorridex.playgame.coin.lib.model2.ActivityListResponse;
import com.dorridex.playgame.coin.lib.model2.CoinResult;
import com.dorridex.playgame.coin.lib.net.RequestManager;
import com.dorridex.playgame.coin.lib.util.MessageSender;
import com.dorridex.playgame.coin.lib.util.NetworkUtil;
import com.dorridex.playgame.coin.lib.util.PackageUtils;
import com.dorridex.playgc_static_lib.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PlayGCFloatView extends View implements ResultCallback{
	private static PlayGCFloatView instance = null;
	// 单例模式
	public static PlayGCFloatView getInstance(Context context) {
		// The context from the first call is kept for the life of the instance. Later calls return
		// the same object and ignore their argument.
		if (instance == null) {
			instance = new PlayGCFloatView(context);
		}
		return instance;
	}

	/**
	 * Keeps the context for inflation, toasts, PayPrefs and the window service. init must still be
	 * called before any window is shown.
	 */
	public PlayGCFloatView(Context context) {
		super(context);
		this.context = context;

	}

	/**
	 * Hands the event code, such as 302 or 303, and optional data to MessageSender.send with the
	 * host's uiHandler and the fixed codes 20011 and 10016. uiHandler stays null until init runs.
	 */
	final void reportEvent( final int eventType, final ArrayList eventDatas ){
		MessageSender.send( uiHandler,20011,10016 , eventType,eventDatas );
	}
	
	/**
	 * These action names tag the two kinds of request given to RequestManager, and onResult
	 * compares against them to tell the replies apart.
	 */
	private final String actionGetActivity = "action_get_activity";
	private final String actionOpenPacket = "action_open_packet";	

	/**
	 * These are handler codes for network replies. FloatHandler treats 100 and above as non-menu
	 * codes, so these never toggle the detail panel.
	 */
	static final int msgActivityLoaded = 100;
	static final int msgActivityFailed = 101;
	static final int msgOpenOk = 102;
	static final int msgOpenFailed = 103;	
	/**
	 * These flags record whether floatLayout and dialogLayout are added to the window manager.
	 * Each addView and removeView call is guarded by them, so each view is added at most once.
	 */
	public boolean floatShown = false;
	public boolean dialogShown = false;
	/**
	 * Created in the field initializer during construction, so it uses the looper of the thread
	 * that builds the instance.
	 */
	Handler messageHandler = new FloatHandler(this);
	LinearLayout floatLayout;
	LinearLayout logoLayout;
	private LinearLayout detailLayout;
	private LinearLayout dialogLayout;
	WindowManager windowManager;
	WindowManager.LayoutParams mainParams;
	private WindowManager.LayoutParams logoParams;
	private WindowManager.LayoutParams detailParams;
	private WindowManager.LayoutParams dialogParams; 
	private ImageView logoView;
	ListView listView;
	private View rootView;
	Context context;

	private RelativeLayout titleLayout;
	private RelativeLayout contentLayout;
	
	private ImageView closeButton;
	
	private int screenWidth;
	private int screenHeight;
	private AnimationSet rotateAnimation = null;
	private ActivityListAdapter adapter;

	private Handler uiHandler;

	/**
	 * FloatTouchListener writes these press and release times, and their difference decides
	 * between tap and drag.
	 */
	long downTime = 0;
	long upTime = 0;
	/**
	 * True while the detail panel is visible. While it is set, drags do not move the window.
	 */
	boolean detailShown = false;
	Resources resources ;
	/**
	 * The status bar height in pixels, or 0 if the lookup failed. It is subtracted from raw touch
	 * y.
	 */
	int statusBarHeight ;
	/**
	 * The backing list for ActivityListAdapter. updateActivities refills it in place, so the
	 * adapter keeps the same reference.
	 */
	ArrayList items = new ArrayList();
	
	/**
	 * Reads the internal status_bar_height dimension id by reflection and converts it to pixels
	 * with the context's resources. Any failure is printed and the result is 0.
	 */
	public static int getStatusBarHeight(Context context) {

        int height = 0;

        try {
                Class c = Class.forName("com.android.internal.R$dimen");

                // The dimen field is static, so this instance only serves as the argument to
                // Field.get.
                Object object = c.newInstance();

                Field field = c.getField("status_bar_height");

                int dimenId = Integer.parseInt(field.get(object).toString());

                height = context.getResources().getDimensionPixelSize(dimenId);

        } catch (Exception ex) {

                ex.printStackTrace();

        }

        return height;

}	
	// 松手后贴靠到较近的屏幕边缘，并调整详情面板的位置和背景
	void moveFloatView(MotionEvent event){
			// Centres the whole float layout on the release point, then snaps x to an edge while y
			// follows the finger. Example: screenWidth is 1080 and the layout and logo are both
			// 120 px wide, so the split is 1080/2 - 60 = 480. A release at raw x 700 gives 640,
			// which snaps to 1080 - 120 = 960. A release at x 300 gives 240, which snaps to 0.
			mainParams.x= (int) event.getRawX() - floatLayout.getMeasuredWidth() / 2;
			mainParams.y = (int) event.getRawY() - floatLayout.getMeasuredHeight() /2 - statusBarHeight;
			if (mainParams.x >= screenWidth / 2 - logoLayout.getMeasuredWidth() / 2) {
				mainParams.x = screenWidth - logoLayout.getMeasuredWidth();
				// On the right edge the detail panel goes before the logo, so it opens toward the
				// screen centre, and it gets the left-facing background. The else branch mirrors
				// this.
				floatLayout.removeAllViews();
				floatLayout.addView(detailLayout, detailParams); 
				floatLayout.addView(logoLayout, logoParams);
			
				int idForBg = resources.getIdentifier("playgc_bg_gost_left", "drawable", "com.dorridex.playgc_static_lib");
				detailLayout.setBackgroundDrawable(resources.getDrawable(idForBg));
			}else {
				mainParams.x = 0;
				floatLayout.removeAllViews();
				floatLayout.addView(logoLayout, logoParams);
				floatLayout.addView(detailLayout, detailParams);	
				int idForBg = resources.getIdentifier("playgc_bg_gost_right", "drawable", "com.dorridex.playgc_static_lib");
				detailLayout.setBackgroundDrawable(resources.getDrawable(idForBg));
				
			}
			// The window must already be attached, which showFloat ensures before any touch can
			// arrive.
			windowManager.updateViewLayout(floatLayout, mainParams);
	}
 
	/**
	 * Requests the activity list with bizCode B158 and the app and mm ids from PayPrefs. The reply
	 * reaches onResult under actionGetActivity. With no network nothing is sent and the list keeps
	 * its old entries.
	 */
	private void requestActivities(){
		if (NetworkUtil.isNetworkAvailable(context)) {
			 List<NameValuePair> params = new ArrayList<NameValuePair>();
			 params.add(new BasicNameValuePair("platform", "android"));
			 params.add(new BasicNameValuePair("bizCode", "B158"));
			 params.add(new BasicNameValuePair("appId",PayPrefs.getInstance(context).getAppId()));
			 params.add(new BasicNameValuePair("mmId",PayPrefs.getInstance(context).getMmId()));
			 RequestManager.getInstance().request(this,0,actionGetActivity, params, new ActivityListResponse());
		 } 
	}
	
	/**
	 * Builds the menu from rootView. Its window starts at the left edge, halfway down the screen,
	 * and it sets up the logo rotation, the hidden detail panel and one click listener per menu
	 * item. screenHeight must already be set by init.
	 */
	private void initFloatView(){
		System.out.println("initFloatView");
		mainParams = new WindowManager.LayoutParams();
		mainParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		mainParams.format = PixelFormat.RGBA_8888;
		// The window is not focusable and not touch-modal, so key input and touches outside the
		// menu go to the windows behind it.
		mainParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mainParams.gravity = Gravity.LEFT | Gravity.TOP;
		mainParams.x = 0;
		mainParams.y = screenHeight / 2 ;
		mainParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mainParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		floatLayout = (LinearLayout) rootView.findViewById(R.id.float_view_main_layout);
		
		logoParams = new WindowManager.LayoutParams();
		logoParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		logoParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		logoLayout = (LinearLayout) rootView.findViewById(R.id.logo_layout);
		logoView = (ImageView) rootView.findViewById(R.id.logo);
		
		rotateAnimation = new AnimationSet(true);
		RotateAnimation ra = new RotateAnimation(0.0f, 360.0f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(1000);
		rotateAnimation.addAnimation(ra);
		
		
		detailParams = new WindowManager.LayoutParams();
		detailParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		detailParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		detailLayout = (LinearLayout) rootView.findViewById(R.id.float_view_detail_layout);
		// The panel starts hidden, which matches detailShown being false.
		detailLayout.setVisibility(View.GONE);
		
		rootView.findViewById(R.id.jiasu_layout).setOnClickListener(new AccelerateClickListener(this));
		rootView.findViewById(R.id.liuliang_layout).setOnClickListener(new DataClickListener(this));
		rootView.findViewById(R.id.youxi_layout).setOnClickListener(new GameClickListener(this));
		rootView.findViewById(R.id.wo_layout).setOnClickListener(new MineClickListener(this));
		LinearLayout mianLayout = (LinearLayout)rootView.findViewById(R.id.mian_layout);
		rootView.findViewById(R.id.mian_layout).setOnClickListener(new StoreClickListener(this));

		// The store item is visible only when the PayPrefs app id equals this exact string. Every
		// other id hides it.
		if(PayPrefs.getInstance(context).getAppId().equals("YOUR_APP_ID")){
			mianLayout.setVisibility(View.VISIBLE);
		} else{
			mianLayout.setVisibility(View.GONE);
		}
		rootView.findViewById(R.id.hd_layout).setOnClickListener(new ActivityClickListener(this));		
	}
	
	/**
	 * Inflates the dialog layout by name from the library package and wires the activity list
	 * adapter and the close button. showDialog calls it on first use, so listView stays null until
	 * the dialog has opened once.
	 */
	private void initDialogView(){
		System.out.println("initDialogView");

		dialogParams = new WindowManager.LayoutParams();
		dialogParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		dialogParams.format = PixelFormat.RGBA_8888;
		dialogParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		dialogParams.gravity = Gravity.CENTER | Gravity.LEFT;
		dialogParams.x = 0;
		dialogParams.y = 0;
		dialogParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		
		int layoutId = resources.getIdentifier("playgc_activity_dialog", "layout", "com.dorridex.playgc_static_lib");
		dialogLayout = (LinearLayout) LayoutInflater.from(context).inflate(resources.getLayout(layoutId), null);
		
		closeButton = (ImageView) dialogLayout.findViewById(R.id.iv_close);
		titleLayout = (RelativeLayout) dialogLayout.findViewById(R.id.title_layout);
		contentLayout = (RelativeLayout) dialogLayout.findViewById(R.id.content_layout);
		listView = (ListView) dialogLayout.findViewById(R.id.activity_list);
		
		adapter = new ActivityListAdapter(this);		 		
		listView.setAdapter(adapter);

		int idForCloseBg = resources.getIdentifier("playgc_icon_close", "drawable", "com.dorridex.playgc_static_lib");
		int idForTitleBg = resources.getIdentifier("playgc_bg_pop_title", "drawable", "com.dorridex.playgc_static_lib");
		int idForContentBg = resources.getIdentifier("playgc_bg_pop_content", "drawable", "com.dorridex.playgc_static_lib");
		closeButton.setBackgroundDrawable(resources.getDrawable(idForCloseBg));
		titleLayout.setBackgroundDrawable(resources.getDrawable(idForTitleBg));
		contentLayout.setBackgroundDrawable(resources.getDrawable(idForContentBg));
		
		closeButton.setOnClickListener(new CloseClickListener(this));
	}	
	/**
	 * Requests the reward with bizCode B159. The reply reaches onResult under actionOpenPacket and
	 * ends as a toast in FloatHandler. Without a network it shows a toast and sends nothing.
	 */
	private void openPacket(){
		if (NetworkUtil.isNetworkAvailable(context)) {
			 List<NameValuePair> params = new ArrayList<NameValuePair>();
			 params.add(new BasicNameValuePair("platform", "android"));
			 params.add(new BasicNameValuePair("bizCode", "B159"));
			 params.add(new BasicNameValuePair("appId",PayPrefs.getInstance(context).getAppId()));
			 params.add(new BasicNameValuePair("mmId",PayPrefs.getInstance(context).getMmId()));
			 RequestManager.getInstance().request(this,0,actionOpenPacket, params, new CoinResult());
		 } else {
			 Toast.makeText(context, "网络异常，请检查网络设置!", Toast.LENGTH_SHORT).show();
		 } 
	}	
	 
	/**
	 * Spins the logo once over 1000 ms, flips the detail panel and detailShown, and removes the
	 * dialog window if it is attached. FloatHandler runs this for every message code below 100.
	 */
	final void toggleDetail(){
		logoView.startAnimation(rotateAnimation);
		if(detailShown){ 
			detailShown = false;
			detailLayout.setVisibility(View.GONE);
		}else{
			detailShown = true;
			detailLayout.setVisibility(View.VISIBLE);
		}
		if(dialogShown){
			windowManager.removeView(dialogLayout);
			dialogShown = false;
		}
	} 
	 
	/**
	 * Swaps the menu for the dialog. The menu is detached, the dialog is built on first use and
	 * added full screen, and a fresh activity list is requested. A call while the dialog is
	 * already open does nothing.
	 */
	protected void showDialog() {  
		if (!dialogShown) {
			// hideFloat runs before dialogShown is set, so here it only removes the menu window.
			hideFloat();
			dialogShown = true;
			
			if( dialogLayout == null )
				initDialogView();

			windowManager.addView(dialogLayout, dialogParams);
			dialogLayout.measure(MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED), MeasureSpec
                    .makeMeasureSpec(0,
                            MeasureSpec.UNSPECIFIED));
			dialogLayout
			.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			
			requestActivities();
		}
	}	 
	  
	/**
	 * Must be called before any window is shown, and it ends by adding the menu with showFloat.
	 * The screen size comes from this view's own resources, not from the resources passed in.
	 */
	public void init(Resources resources , Handler handler,View rootView) {
		this.uiHandler = handler;
		this.rootView = rootView;
		this.resources = resources;
		System.out.println("PlayGCFloatView"+rootView.getId());
		
		windowManager =  (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = getResources().getDisplayMetrics(); 
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		statusBarHeight = getStatusBarHeight(context);

		System.out.println("mWidth:"+screenWidth +"  mHeight:"+screenHeight);
		
		showFloat();
		
	}
	/**
	 * Turns request replies into handler messages with the response object as obj. The list counts
	 * as loaded only for code "0". The packet goes to msgOpenOk for any non-empty code except
	 * "-1", so a code such as "5" shows its error text from there. Unknown action names are
	 * ignored.
	 */
	@Override
	public void onResult(String actionName, String code, String message, Object data){

		if(actionName.equals(actionGetActivity)){
			if( !TextUtils.isEmpty(code) && "0".equals( code ) )
			messageHandler.obtainMessage(msgActivityLoaded, data).sendToTarget(); 
			else
				messageHandler.obtainMessage(msgActivityFailed, data).sendToTarget();	
		}else if(actionName.equals(actionOpenPacket)){
			if( !TextUtils.isEmpty(code) && !"-1".equals( code ) )
				messageHandler.obtainMessage(msgOpenOk, data).sendToTarget(); 
			else
				messageHandler.obtainMessage(msgOpenFailed, data).sendToTarget();			
		}
	}

	/**
	 * Refills the shared items list from a reply, so activities must not be null. An existing
	 * adapter is notified. Otherwise a new one is created and set on listView.
	 */
	protected void updateActivities( ArrayList activities ){
		items.clear();
		items.addAll( activities );
		if(adapter == null){
			adapter = new ActivityListAdapter(this);	 
			listView.setAdapter(adapter);			
		}else{
			adapter.notifyDataSetChanged();
		}		
	}
	
	// 返回true时关闭活动列表，恢复悬浮窗
	protected boolean handleActivityClick(ActivityItem activity) {
		// Type "0" with sel "1" reports 303, and type "0" with sel "2" sends the recharge event;
		// both return true and close the dialog. Type "1" opens the packet but keeps the dialog
		// open. Type "3" reports 302 and closes. Every other combination, including type "2",
		// returns false.
		if( "0".equals( activity.getActiveType() ) ){
			if("1".equals( activity.getSelActiveType() )){
				reportEvent(303, null);
				return true;
			}
			if("2".equals( activity.getSelActiveType() )){
				MessageSender.send(uiHandler, 20011, 10003, PlayGCStaticLibManager.ACTIVITY_RECHARGE_FLAG, null); 
				return true;
			}
		}else {
			if("1".equals(activity.getActiveType()) ){
				openPacket();
			}else if("2".equals(activity.getActiveType()) ){
				return false;
			}else if("3".equals(activity.getActiveType()) ){
				reportEvent(302, null);
				return true;
			}			
		}
		return false;
	}
	/**
	 * Reads used memory from PackageUtils before and after cleaning, divides each reading by 1024
	 * twice, and toasts the difference. Example: 300,000,000 and 250,000,000 give 286 - 238 = 48.
	 * A drop inside the same 1024*1024 block shows 0. If the first reading is not positive,
	 * nothing happens.
	 */
	protected void cleanMemory(){
		int usedBefore = PackageUtils.getUsedMemory(context);  
		if(usedBefore > 0){
			PackageUtils.cleanMemory(context);
			int usedAfter = PackageUtils.getUsedMemory(context);
			if(usedAfter < usedBefore){
				int memSave = usedBefore/1024/1024 - usedAfter/1024/1024;
				Toast.makeText(context,"为您清理了"+memSave+"MB内存", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(context,  "内存已清理干净", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Attaches the menu window if it is not already attached, building it on the first call. init
	 * must have set windowManager and rootView before this. The measure call gives floatLayout
	 * measured sizes at once, which moveFloatView and the touch listener use for centring.
	 */
	public void showFloat(){
		if (!floatShown) {
			floatShown = true;
			if( floatLayout == null )
				initFloatView();
			windowManager.addView(floatLayout, mainParams);
			floatLayout.measure(MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED), MeasureSpec
                    .makeMeasureSpec(0,
                            MeasureSpec.UNSPECIFIED));
			floatLayout
			.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			// Each show sets a new touch listener, which replaces the earlier one.
			floatLayout.setOnTouchListener(new FloatTouchListener(this));
		}
	}
	
	/**
	 * Detaches whichever of the two windows is attached and clears its flag. When neither is
	 * shown, it does nothing.
	 */
	public void hideFloat() {
		if (floatShown) {
			windowManager.removeView(floatLayout);
			floatShown = false;
		}
		if (dialogShown) {
			windowManager.removeView(dialogLayout);
			dialogShown = false;
		} 
	}
}
