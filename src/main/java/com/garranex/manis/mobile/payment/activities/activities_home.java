/*
 * Runs the home screen of a payment app and rebuilds it from a menu JSON document kept in shared
 * preferences. onCreate runs a fixed sequence: it parses that document into static arrays and user
 * fields, styles the views, wires the click handlers, and replays notification extras. The
 * background image, ad pager and grouped menu grids are then built by a chain that always ends in
 * loadMenu_. A refresh fetches a new menu, saves it, fetches the balance and then restarts the
 * activity so the same sequence runs again on fresh data. Most state is static, so the static
 * loaders work only after objectDeclaration has filled it.
 */
package com.garranex.manis.mobile.payment.activities;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.garranex.manis.mobile.payment.R;
import com.garranex.manis.mobile.payment.adapter.Ads;
import com.garranex.manis.mobile.payment.adapter.adapter_activities_home;
import com.garranex.manis.mobile.payment.adapter.adapter_listener;
import com.garranex.manis.mobile.payment.adapter.adapter_sidebar;
import com.garranex.manis.mobile.payment.information.AppVersion;
import com.garranex.manis.mobile.payment.information.Device;
import com.garranex.manis.mobile.payment.message.message_alert;
import com.garranex.manis.mobile.payment.others.CustomSharedPreferences;
import com.garranex.manis.mobile.payment.others.Database;
import com.garranex.manis.mobile.payment.others.Loading;
import com.garranex.manis.mobile.payment.volley.MySingleton;
import com.garranex.manis.mobile.payment.volley.RequestHelper;
import com.garranex.manis.mobile.payment.widget.GridViewWrapContent;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the Volley success and error listener for both of its own requests, so onResponse must
 * tell them apart through the static request field.
 */
public class activities_home extends activities_master implements View.OnClickListener, Response.Listener, Response.ErrorListener{
	public static String tag="activities_home";
	public String information;
	public static AppCompatActivity appCompatActivity;
	public static message_alert messageAlert;
	public static Loading loading;
	public static String ServerURL,
			Username,
			Password,
			Created,
			Balance,
			Va;
	/**
	 * Values stored in request before each send; onResponse uses them to pick how the reply is
	 * parsed.
	 */
	private static final int request_get_saldo=1;
	private static final int request_get_menu=0;
	public static int request;
	/**
	 * Each array is read from the stored menu document by objectDeclaration, and the static
	 * loaders later turn each one into a grid adapter.
	 */
	public static JSONArray Groups=null,
			MenuActive=null,
			Ads=null,
			MainMenu=null,
			Multifinance=null,
			Pasca=null,
			internetPasca=null,
			Tv=null,
			Sidebar=null,
			Informasi=null,
			SaldoOkesip=null,
			asuransi=null,
			Umroh=null,
			TMoney=null,
			UangDigital=null;
	public static JSONArray Mlm=null;
	public static List<String>btName=new ArrayList<>();
	public static List<String>btAddress=new ArrayList<>();
	public static List<JSONObject> SidebarForAdapter;
	public static LinearLayout linearInfo;
	public static String NameUser;

	/**
	 * Index of the next ad page; the rotation timer advances it and wraps it to zero at the ad
	 * count.
	 */
	public static int currentPage=0;
	private Timer swipeTimer;
	public static LinearLayout scrollableMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before the next calls, because objectDeclaration looks up every
		// view by id from this layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activities_home);
		objectDeclaration();
		objectStylish();
		objectAction();
		intentReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the ad and information rotation so its posts no longer reach views of a destroyed
		// activity.
		if(swipeTimer != null)
			swipeTimer.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the badge also reflects messages read on other
		// screens.
		unreadNotification();
	}
	/**
	 * Copies every extra into a Bundle of strings and passes it to the inherited notification
	 * handler through dataNotif.
	 */
	private void intentReceiver(){
		Bundle data = new Bundle();
		Intent intent=getIntent();
		if(intent.getExtras() != null) {
			for (String key : intent.getExtras().keySet()) {
				Log.d(tag,"intent_ : "+key);
				data.putString(key,intent.getStringExtra(key));
			}
			// Empties the extras so a later call to this method on the same intent finds nothing
			// and does not handle the notification a second time.
			getIntent().replaceExtras(new Bundle());
			dataNotif=data;
			notificationController();
		}
	}

	/**
	 * Counts stored messages whose read_ column is "no" and draws that count as a badge on the
	 * first toolbar menu icon, or restores the plain icon when the count is zero.
	 */
	private static void unreadNotification(){
		Database database=new Database(context);
		SQLiteDatabase readableDatabase= database.getReadableDatabase();
		Cursor cursor=readableDatabase.rawQuery("select * from messages where read_=?",new String[]{"no"});
		int count=cursor.getCount();
		cursor.close();
		database.close();
		if(count > 0){
			BitmapDrawable drawableCircle = (BitmapDrawable)ContextCompat.getDrawable(context,R.mipmap.notification);
			Bitmap bitmapCircle = drawableCircle.getBitmap();
			// Copy it to a mutable bitmap
			Bitmap drawableCircleMutableBitmap = bitmapCircle.copy(bitmapCircle.getConfig(), true);
			// The badge centre is at (width - 20, height - (height - 20)), which is 20 px in from
			// the right and 20 px down from the top; for a 96 x 96 icon that is (76, 20).
			int width=20,height=bitmapCircle.getHeight()-20;
			Canvas canvasCircle = new Canvas(drawableCircleMutableBitmap);
			// initialize the Paint class
			Paint paintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintCircle.setColor(Color.BLACK);
			// The black circle of radius 20 is drawn first and the red one of radius 17 is drawn
			// over it, which leaves a 3 px black ring.
			canvasCircle.drawCircle(bitmapCircle.getWidth() - width, bitmapCircle.getHeight() - height, width, paintCircle);


			paintCircle.setColor(Color.RED);
			canvasCircle.drawCircle(bitmapCircle.getWidth() - width, bitmapCircle.getHeight() - height, width - 3, paintCircle);

			paintCircle.setColor(Color.WHITE);
			paintCircle.setTextSize(17);
			paintCircle.setTextAlign(Paint.Align.CENTER);
			paintCircle.setFakeBoldText(true);
			// The baseline y of 25 sits just below the circle centre at y 20, so 17 px text looks
			// vertically centred in the badge.
			canvasCircle.drawText(String.valueOf(count),bitmapCircle.getWidth()- width,25,paintCircle);
			// wrap the badged bitmap as a drawable for the menu icon
			BitmapDrawable bitmapDrawableCircle = new BitmapDrawable(context.getResources(),drawableCircleMutableBitmap);
			// The menu is cleared and inflated again before the icon is set, so item 0 is always
			// the first item of the home menu.
			toolbar.getMenu().clear();
			toolbar.inflateMenu(R.menu.home);
			toolbar.getMenu().getItem(0).setIcon(bitmapDrawableCircle);
		}else{
			// Guards against an empty menu: getItem(0) would throw if the menu had not been
			// inflated yet.
			if(toolbar.getMenu().size()!=0)
				toolbar.getMenu().getItem(0).setIcon(R.mipmap.notification);
		}
	}

	/**
	 * Marks a single message row as read by its id, then recounts so the badge changes straight
	 * away.
	 */
	public static void readNotification(String id){

		Database database=new Database(context);
		SQLiteDatabase writableDatabase= database.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("read_","yes");
		writableDatabase.update("messages",values,"id=?",new String[]{id});
		database.close();
		unreadNotification();
	}

	private void objectDeclaration(){
		// The Flutter engine is started and cached first, so it is ready before any Flutter screen
		// is opened.
		objectDeclarationFlutterEngine();
		// Subscribes this device to a messaging topic whose name is the app's package name.
		FirebaseMessaging.getInstance().subscribeToTopic(getPackageName());
		appCompatActivity=this;
		messageAlert=new message_alert(this);
		loading=new Loading(this);
		drawerLayout=findViewById(R.id.drawerLayout);
		frameBackground=findViewById(R.id.frameBackground);
		toolbar=findViewById(R.id.toolbar);
		toolbarTitle=findViewById(R.id.toolbarTitle);
		llBalance=findViewById(R.id.llBalance);
		tvBalance=findViewById(R.id.tvBalance);
		btnDeposit=findViewById(R.id.btnDeposit);
		linearInfo=findViewById(R.id.linearInfo);
		gridViewHF=findViewById(R.id.gridViewHF);
		
		tvCreated=findViewById(R.id.tvCreated);
		frameProfile=findViewById(R.id.frameProfile);
		ivRefresh=findViewById(R.id.ivRefresh);
		nivSidebar=findViewById(R.id.nivSidebar);
		tvVASidebar=findViewById(R.id.tvVASidebar);
		tvBalanceSidebar=findViewById(R.id.tvBalanceSidebar);
		tvNameSidebar=findViewById(R.id.tvNameSidebar);
		lvSidebar=findViewById(R.id.lvSidebar);
		scrollableMenu=findViewById(R.id.scrollableMenu);
		try {
			// The stored "menu" preference holds the whole app configuration, and its "server"
			// field is itself a JSON string, so it has to be parsed a second time.
			JSONObject jsonObjectMenu=new JSONObject(customSharedPreferences.getPreferences("menu"));
			JSONObject jsonObjectServer =new JSONObject(jsonObjectMenu.getString("server"));
			// A theme value of "system" means the color is taken from the default theme colors.
			if(ColorTextHint.equals("system")){
				ColorTextHint = ColorDefault;
				ColorText = ColorPressed;
			}
			if(IconCard.equals("system")){
				IconCard = ColorDefault;
			}
			if(customSharedPreferences.getPreferences("berita") != null)
				Informasi =new JSONArray(customSharedPreferences.getPreferences("berita"));
			Username = customSharedPreferences.getPreferences("username");
			Password = customSharedPreferences.getPreferences("password");
			NameUser = customSharedPreferences.getPreferences("NameUser");
			Balance = customSharedPreferences.getPreferences("saldo");
			Va = customSharedPreferences.getPreferences("va");
			ServerURL=jsonObjectServer.getString("serverUrl");
			Created=jsonObjectServer.getString("created");
			customSharedPreferences.setPreferences("kelurahanUrl",jsonObjectServer.getString("kelurahanUrl"));
			customSharedPreferences.setPreferences("developer",jsonObjectServer.getString("developer"));

			Groups =new JSONArray();
			if(!jsonObjectMenu.isNull("groups"))
				Groups = jsonObjectMenu.getJSONArray("groups");

			// getJSONArray throws when a key is missing, and control then jumps to the catch.
			// Every step after that point, including the toolbar setup, is skipped.
			MenuActive=jsonObjectMenu.getJSONArray("menu");
			MainMenu=jsonObjectMenu.getJSONArray("menu");
			Sidebar=jsonObjectMenu.getJSONArray("sidebar");
			Multifinance=jsonObjectMenu.getJSONArray("multifinance");
			Pasca=jsonObjectMenu.getJSONArray("pasca");
			internetPasca=jsonObjectMenu.getJSONArray("internet_pasca");
			Tv=jsonObjectMenu.getJSONArray("tv");
			SaldoOkesip=jsonObjectMenu.getJSONArray("saldo_okesip");
			asuransi=jsonObjectMenu.getJSONArray("asuransi");
			Ads=jsonObjectMenu.getJSONArray("ads");
			Umroh=jsonObjectMenu.getJSONArray("umroh");
			Mlm = jsonObjectMenu.getJSONArray("mlm");
			TMoney = jsonObjectMenu.getJSONArray("t_money");
			UangDigital = jsonObjectMenu.getJSONArray("uang_digital");
			drawables[0]=customDrawable.ButtonDrawable(null,50,Color3D,ColorPressed,ColorDefault);
			drawables[1]=customDrawable.ButtonDrawable(null,50,Color3D,ColorPressed,ColorDefault);
			// A missing virtual account number hides its sidebar line; the text is still set
			// further down but is not shown.
			if(Va==null){
				tvVASidebar.setVisibility(View.GONE);
			}
			buildIconSidebar(jsonObjectServer);
			buildSidebar();
			toolbar.setTitle("Menu");
			toolbar.inflateMenu(R.menu.home);
			toolbar.setTitleTextColor(Color.TRANSPARENT);
			toolbar.setNavigationIcon(R.mipmap.hamburger);
			toolbar.setContentInsetStartWithNavigation(0);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(!drawerLayout.isDrawerOpen(Gravity.LEFT))
						drawerLayout.openDrawer(Gravity.LEFT);
				}
			});
			toolbarTitle.setText(R.string.app_name);
			// When the sidebar has entries, the first entry's title takes the place of the app
			// name.
			if(SidebarForAdapter.size() > 0)
				toolbarTitle.setText(SidebarForAdapter.get(0).getString("title"));
			// For some package names the title becomes the first line of the user's name, and for
			// one exact package name it becomes a fixed label. These checks come last, so they
			// override the sidebar title.
			if(getPackageName().contains("ok.sip") ||
					getPackageName().contains("laskar.muda") ||
					getPackageName().contains("mandiri.group")){
				toolbarTitle.setText(NameUser.split("\n")[0]);
			}
			if(getPackageName().equals("com.garranex.manis.mobile.payment.gtn")){
				toolbarTitle.setText("Akun");
			}

			if(getPackageName().contains("auto.refill") ){
				btnDeposit.setVisibility(View.GONE);
			}
			toolbarTitle.setGravity(Gravity.LEFT);
			tvVASidebar.setText("Va : "+Va);
			// The saved balance string is parsed as a double for formatting, so it must hold
			// digits only; onResponse strips commas before saving it.
			tvBalanceSidebar.setText("Rp. "+numberFormat.format(Double.valueOf(Balance)));
			tvNameSidebar.setText(NameUser);
			tvBalance.setText("Rp. "+numberFormat.format(Double.valueOf(Balance)));
			tvCreated.setText(Created);
			JSONObject jsonObjectAppVersion = new JSONObject();
			// The AppVersion constructor fills the passed object; the code reads its "application"
			// object to add the version number to the footer.
			new AppVersion(this,jsonObjectAppVersion);
			tvCreated.setText(Created+" - "+jsonObjectAppVersion.getJSONObject("application").getString("VersionNumber"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after the preferences are read; the token arrives asynchronously and is stored
		// under "token" for later balance requests.
		refreshToken();
	}
	/**
	 * Creates a Flutter engine, starts the default Dart entrypoint and registers a handler on a
	 * named method channel. The engine is then cached under "flutter_engine".
	 */
	private void objectDeclarationFlutterEngine(){
		// Instantiate a FlutterEngine.
		FlutterEngine flutterEngine = new FlutterEngine(this);

// Start executing Dart code to pre-warm the FlutterEngine.
		flutterEngine.getDartExecutor().executeDartEntrypoint(
				DartExecutor.DartEntrypoint.createDefault()
		);

		new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "sidompul").setMethodCallHandler(
				(call, result) -> objectDeclarationFlutterEngineMethod(call, result)
		);
// Cache the FlutterEngine to be used by FlutterActivity or FlutterFragment; the one it replaces is destroyed.
		if(FlutterEngineCache.getInstance().get("flutter_engine") != null)
			FlutterEngineCache.getInstance().get("flutter_engine").destroy();
		FlutterEngineCache.getInstance().put("flutter_engine", flutterEngine);
	}

	/**
	 * Answers two channel methods with strings. "request" returns the stored credentials and PIN,
	 * plus whatever AppVersion and Device add to the object. "color" returns the default theme
	 * color from the stored menu document.
	 */
	public void objectDeclarationFlutterEngineMethod(MethodCall call, MethodChannel.Result result){
		if (call.method.equals("request")) {
			String username = customSharedPreferences.getPreferences("username");
			String password = customSharedPreferences.getPreferences("password");
			String pin = customSharedPreferences.getPreferences("pin");
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("username",username);
				jsonObject.put("password",password);
				jsonObject.put("pin",pin);
				new AppVersion(getApplicationContext(),jsonObject);
				new Device(getApplicationContext(),jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Succeeds even when a put failed, so the Dart side then gets whatever fields were
			// added before the exception.
			result.success(jsonObject.toString());
		}else if (call.method.equals("color")){
			try {
				// The theme, like the server block, is stored as a JSON string inside the menu
				// document, which is why there are three nested parses.
				result.success(new JSONObject(new JSONObject(new CustomSharedPreferences(this,"menu").getPreferences("menu")).getString("theme")).getString("ColorDefault"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Chooses the sidebar logo. One package name always uses the launcher icon. Otherwise "-" in
	 * both fields leaves the view unchanged, an external URL wins over an internal name, and the
	 * internal name is looked up as a drawable.
	 */
	private void buildIconSidebar(JSONObject jsonObjectServer){
		if (getPackageName().equals("com.garranex.manis.mobile.payment.ok.sip")){
			nivSidebar.setDefaultImageResId(R.mipmap.ic_launcher);
		}else{
			try {
				// The empty statement after this if means "do nothing" when both logo fields are
				// "-".
				if(jsonObjectServer.getString("logoInternal").equals("-") && jsonObjectServer.getString("logoEksternal").equals("-"));
				else{
					if(!jsonObjectServer.getString("logoEksternal").equals("-"))
						nivSidebar.setImageUrl(jsonObjectServer.getString("logoEksternal"),MySingleton.getInstance(this).getImageLoader());
					else{
						int resId=getResources().getIdentifier(jsonObjectServer.getString("logoInternal"),"drawable",getPackageName());
						// getIdentifier returns 0 when no drawable has that name, and in that case
						// the default image is left as it was.
						if(resId != 0)
							nivSidebar.setDefaultImageResId(resId);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ConcurrentModificationException e) {
				Log.d("Kikuk","=============================");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies each sidebar entry into a list for the adapter; objectDeclaration later reads this
	 * list for the toolbar title, so it has to run first.
	 */
	private void buildSidebar(){
		SidebarForAdapter=new ArrayList<>();
		try {
			for(int a=0;a<Sidebar.length();a++){
				JSONObject jsonObject=Sidebar.getJSONObject(a);
				SidebarForAdapter.add(jsonObject);
			}
			lvSidebar.setAdapter(new adapter_sidebar(this,SidebarForAdapter));
			// A null divider removes the lines between sidebar rows.
			lvSidebar.setDivider(null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void objectStylish(){
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			// The status bar color API exists only from Lollipop on; on older versions the bar
			// keeps its theme color.
			getWindow().setStatusBarColor(Color.parseColor(Color3D));
			llBalance.setElevation(5);
		}
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
			toolbar.setBackground(new ColorDrawable(Color.parseColor(ColorDefault)));
		llBalance.setBackgroundColor(Color.parseColor(ColorDefault));

		// A background URL of "-" means there is no image, and the code goes straight to building
		// the ads and menus.
		if(!BackgroundURL.equals("-")){
			// A cached bitmap is used directly; otherwise it is loaded through Volley's
			// ImageLoader and cached before it is applied.
			if(bitmapCache.getBitmap(BackgroundURL) == null){
				MySingleton.getInstance(this).getImageLoader().get(BackgroundURL, new ImageLoader.ImageListener() {
					@Override
					public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
						// ImageLoader can first call back immediately with a null bitmap while the
						// request is pending; the null check waits for the call that carries the
						// real image.
						if(response.getBitmap() != null){
							bitmapCache.addBitmap(BackgroundURL,response.getBitmap());
							applyBackground();
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						// When the image fails to load, the ads and menus are still built, so the
						// home screen never ends up without them.
						addAdds();
					}
				});
			}else{
				applyBackground();
			}
		}else{
			addAdds();
		}
		toolbarTitle.setTypeface(typeface,Typeface.BOLD);
		tvBalance.setTypeface(typeface);
		btnDeposit.setTypeface(typeface);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
			frameProfile.setBackground(new ColorDrawable(Color.parseColor(ColorDefault)));
			tvCreated.setBackground(customDrawable.FooterDrawable(ColorDefault));
		}else {
			frameProfile.setBackgroundDrawable(new ColorDrawable(Color.parseColor(ColorDefault)));
			tvCreated.setBackgroundDrawable(customDrawable.FooterDrawable(ColorDefault));
		}
	}

	/**
	 * Sets the cached background image on frameBackground and then builds the ads and menus.
	 */
	private void applyBackground(){
		Drawable drawableBG;
		if(!BackgroundType.equals("pattern")){
			// For a non-pattern background the image is cropped from its top-left corner to no
			// more than the screen size. For example, a 1200 x 1000 image on a 1080 x 1920 screen
			// becomes 1080 x 1000.
			int finalWidth=Math.min(getResources().getDisplayMetrics().widthPixels,bitmapCache.getBitmap(BackgroundURL).getWidth());
			int finalHeight=Math.min(getResources().getDisplayMetrics().heightPixels,bitmapCache.getBitmap(BackgroundURL).getHeight());
			Bitmap finalImage=Bitmap.createBitmap(bitmapCache.getBitmap(BackgroundURL),0,0,finalWidth,finalHeight);
			drawableBG= new BitmapDrawable(getResources(),finalImage);
		}else{
			// For a pattern background the whole bitmap is tiled in both directions.
			drawableBG= new BitmapDrawable(getResources(),bitmapCache.getBitmap(BackgroundURL));
			((BitmapDrawable) drawableBG).setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
		}
		// On versions before Jelly Bean the background is not set, but addAdds still runs.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
			frameBackground.setBackground(drawableBG);
		addAdds();
	}

	/**
	 * Sets up the toolbar menu actions, the refresh and deposit buttons, and the footer link.
	 */
	private void objectAction(){

		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch(item.getItemId()){
					case R.id.notification:
						Database database=new Database(context);
						SQLiteDatabase readableDatabasePrinter= database.getReadableDatabase();
						// This counts all messages, read or unread, so the list opens whenever any
						// message is stored.
						Cursor cursorPrinter=readableDatabasePrinter.rawQuery("select * from messages",null);
						int count=cursorPrinter.getCount();
						cursorPrinter.close();
						database.close();
						if(count>0){

							Intent intent=new Intent(context,activities_notifikasi.class);
							intent.putExtra("input","notification");
							intent.putExtra("title","Notifikasi");
							intent.putExtra("systemMenu","notification");
							intent.putExtra("description","");
							intent.putExtra("descriptionUpdate","");
							startActivity(intent);
							overridePendingTransition(R.anim.all_in,R.anim.all_out);
						}else{
							Toast toast=Toast.makeText(getApplicationContext(),"Tidak ada notifikasi",Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER,0,0);
							toast.show();
						}
						break;
					case R.id.printer:
						// From Android 12 on, the printer option needs all five Bluetooth and
						// location permissions. If any one is missing, all five are requested
						// together under request code 1111, and the printer step waits for the
						// user's next tap.
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S && (checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN)!= PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)!= PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.BLUETOOTH)!= PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.BLUETOOTH_ADMIN)!= PackageManager.PERMISSION_GRANTED  || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED)){
							requestPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN,Manifest.permission.BLUETOOTH_CONNECT,Manifest.permission.BLUETOOTH,Manifest.permission.BLUETOOTH_ADMIN,Manifest.permission.ACCESS_COARSE_LOCATION},1111);
						}else{
							// An existing printer connection is reported, and no new printer
							// screen is opened.
							if(activities_printer.bluetoothSerial !=null && activities_printer.bluetoothSerial.isConnected()){
								Toast toast=Toast.makeText(getApplicationContext(),"Anda sedang terhubung",Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER,0,0);
								toast.show();
							}else{
								if(bluetoothSerial.isEnabled()){
									Intent intent=new Intent(activities_home.this,activities_printer.class);
									// The printer screen opens without history and this activity
									// finishes, so leaving the printer screen does not come back
									// to this instance.
									intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									startActivity(intent);
									finish();
									overridePendingTransition(R.anim.all_in,R.anim.all_out);
								}else{
									// When Bluetooth is off it is only switched on here; the user
									// has to tap the printer item again to open the printer
									// screen.
									bluetoothSerial.enable();
								}
							}
						}
						break;
				}
				return true;
			}
		});
		ivRefresh.setOnClickListener(this);
		btnDeposit.setOnClickListener(this);
		tvCreated.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The footer opens Created as an http address only when it contains ".com",
				// ".co.id" or ".id" at a word boundary; for example "shop.co.id" opens and "Local
				// Shop" does nothing.
				Pattern pattern = Pattern.compile("\\.(com|co\\.id|id)\\b");
				Matcher matcher = pattern.matcher(Created);
				if(matcher.find()){
					Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+Created));
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.ivRefresh:
				ivRefresh();
				break;
			case R.id.btnDeposit:
				btnDeposit();
				break;
		}
	}
	/**
	 * Starts the refresh chain: the menu is fetched from a URL read from the manifest meta-data
	 * key "menu". onResponse saves it and then calls checkSaldo.
	 */
	private void ivRefresh(){
		loading.show("Tunggu...");
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("service","menu");
			new AppVersion(getApplicationContext(),jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// request must be set before sending, because the shared onResponse uses it to choose the
		// menu branch.
		request=request_get_menu;
		requestVolley.sendRequest(applicationInfo.metaData.getString("menu"),jsonObject,this,this);
	}

	private void btnDepositX(){
		FirebaseMessaging.getInstance().deleteToken();
	}

	/**
	 * Launches the deposit screen once for each sidebar entry whose systemMenu is "deposit", using
	 * that entry's extras. If there is no such entry, it launches the screen with default extras.
	 */
	private void btnDeposit(){
		try {
			boolean deposit=false;
			for(int a=0;a<Sidebar.length();a++){
				JSONObject jsonObject=Sidebar.getJSONObject(a);
				if(jsonObject.getString("systemMenu").equals("deposit")){
					Intent intent=new Intent(this,activities_deposit.class);
					intent.putExtra("input",jsonObject.getString("input"));
					intent.putExtra("title", jsonObject.getString("title"));
					intent.putExtra("systemMenu",jsonObject.getString("systemMenu"));
					intent.putExtra("description",jsonObject.getString("description"));
					intent.putExtra("descriptionUpdate",jsonObject.getString("descriptionUpdate"));
					startActivity(intent);
					overridePendingTransition(R.anim.all_in,R.anim.all_out);
					deposit=true;
				}
			}
			if(!deposit){
				Intent intent=new Intent(this,activities_deposit.class);
				intent.putExtra("input","deposit");
				intent.putExtra("title","DEPOSIT");
				intent.putExtra("systemMenu","deposit");
				intent.putExtra("description","");
				intent.putExtra("descriptionUpdate","");
				startActivity(intent);
				overridePendingTransition(R.anim.all_in,R.anim.all_out);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects the ad entries as strings for the pager adapter; an entry that cannot be read as a
	 * string is skipped.
	 */
	private List<String> getAds(){
		List<String>ads=new ArrayList<>();

		for(int a=0;a<Ads.length();a++){
			try {
				ads.add(Ads.getString(a));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return ads;
	}

	/**
	 * Puts the rotating header into gridViewHF, builds the grouped menus and, when either rotation
	 * applies, starts a timer. With ads, the header holds an ad pager and, if information items
	 * exist, an information strip. Without ads, the header is only the information strip, and only
	 * when items exist.
	 */
	private void addAdds(){
		if(Ads.length()>0){
			LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
			View adsView = inflater.inflate(R.layout.helpers_ads, null);
			ViewPager vpAds=adsView.findViewById(R.id.vpAds);
			LinearLayout linearInformation=adsView.findViewById(R.id.linearInformation);
			// The shared bitmap cache is handed to the pager adapter along with the ad list.
			vpAds.setAdapter(new Ads(getApplicationContext(),getAds(),bitmapCache));
			View infoView=inflater.inflate(R.layout.helpers_information,null);
			LinearLayout linearInfo=infoView.findViewById(R.id.linearInfo);
			TextView tvInformasi=infoView.findViewById(R.id.tvInfo);
			linearInfo.setBackgroundColor(Color.parseColor(Color3D));
			if(Informasi != null && Informasi.length() > 0)
				linearInformation.addView(infoView);
			gridViewHF.addHeaderView(adsView);

			final Handler handler = new Handler();
			final Runnable Update = new Runnable() {
				public void run() {
					if(Informasi != null && Informasi.length() > 0){
						// The view's tag holds the index of the next item to show. When it equals
						// the item count it wraps to 0, so three items are shown as 0, 1, 2, 0 and
						// so on.
						int tag=Integer.valueOf(tvInformasi.getTag().toString());
						try {
							if(tag==Informasi.length())
								tag=0;
							tvInformasi.setText(Informasi.getString(tag));
							tvInformasi.setTag(tag+1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// With three ads the pager shows pages 0, 1 and 2. currentPage then reaches 3,
					// matches the size and goes back to 0.
					if (currentPage == getAds().size())
						currentPage = 0;
					vpAds.setCurrentItem(currentPage++, true);
				}
			};
			swipeTimer = new Timer();
			// The timer thread cannot touch views, so each tick posts the update to a Handler made
			// on the main thread. The first tick comes after 5 s and then one every 10 s.
			swipeTimer.schedule(new TimerTask() {

				public void run() {
					handler.post(Update);
				}
			}, 5000, 10000);
		}else{
			if(Informasi != null && Informasi.length() > 0){
				View infoView=getLayoutInflater().inflate(R.layout.helpers_information,null);
				LinearLayout linearInfo=infoView.findViewById(R.id.linearInfo);
				TextView tvInformasi=infoView.findViewById(R.id.tvInfo);
				linearInfo.setBackgroundColor(Color.parseColor(Color3D));
				gridViewHF.addHeaderView(infoView);
				final Handler handler = new Handler();
				final Runnable Update = new Runnable() {
					public void run() {
						if(Informasi != null && Informasi.length() > 0){
							int tag=Integer.valueOf(tvInformasi.getTag().toString());
							try {
								if(tag==Informasi.length())
									tag=0;
								tvInformasi.setText(Informasi.getString(tag));
								tvInformasi.setTag(tag+1);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				};
				swipeTimer = new Timer();
				swipeTimer.schedule(new TimerTask() {

					public void run() {
						handler.post(Update);
					}
				}, 5000, 10000);
			}
		}
		// Always runs last, so the grouped menus for the "init" target are built whether or not
		// there are ads or information items.
		loadMenu_("init");
	}

	/**
	 * Rotates the information items through the text view at child index 1 of the static
	 * linearInfo, using the layout's tag as the next index. It uses the same 5 s and 10 s timing
	 * as addAdds.
	 */
	private void loadInformasi(){
		if(Informasi != null && Informasi.length() > 0){
			final Handler handler = new Handler();
			final Runnable Update = new Runnable() {
				public void run() {
					int tag=Integer.valueOf(linearInfo.getTag().toString());
					try {
						if(tag==Informasi.length())
							tag=0;
						((TextView)linearInfo.getChildAt(1)).setText(Informasi.getString(tag));
						linearInfo.setTag(tag+1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			swipeTimer = new Timer();
			swipeTimer.schedule(new TimerTask() {

				public void run() {
					handler.post(Update);
				}
			}, 5000, 10000);
		}
	}

	/**
	 * Fills gridViewHF with the active menu items. This and the other static loaders below need
	 * objectDeclaration to have filled the static arrays and views first.
	 */
	public static void loadMenu(){
		List<JSONObject>arrayList=new ArrayList<>();
		for(int a=0;a<MenuActive.length();a++){
			try {
				arrayList.add(MenuActive.getJSONObject(a));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The menu layout defaults to "Box" when the theme does not set one.
		if(LayoutMenu == null)
			LayoutMenu = "Box";
		gridViewHF.setAdapter(new adapter_activities_home(context,arrayList,IconCard,ColorDefault,LayoutMenu,customDrawable));
	}
	/**
	 * Builds one titled grid for each group whose "for" field equals target. A group's "data"
	 * lists titles, and each title is matched to the first active menu entry with the same title.
	 * For example, a group with data ["A","B"] where only "A" exists gets a menu of one item.
	 */
	public static void loadMenu_(String target){
		// Earlier grids are removed, so calling this again rebuilds the menu list instead of
		// adding a second copy.
		scrollableMenu.removeAllViews();
		try {
			// A deep copy is made through toString, so the "menu" arrays added below do not go
			// into the static Groups and pile up over repeated calls.
			JSONArray groups = new JSONArray(Groups.toString());
			for(int a=0;a<groups.length();a++){
				JSONObject group = groups.getJSONObject(a);
				for(int b=0;b<group.getJSONArray("data").length();b++){
					String str = group.getJSONArray("data").getString(b);
					for(int c=0;c<MenuActive.length();c++){
						JSONObject menu = MenuActive.getJSONObject(c);
						if(str.equals(menu.getString("title"))){
							if(groups.getJSONObject(a).isNull("menu"))
								groups.getJSONObject(a).put("menu",new JSONArray());
							groups.getJSONObject(a).getJSONArray("menu").put(menu);
							// Stops at the first matching entry, so a duplicate title in the
							// active menu adds the item only once.
							break;
						}
					}
				}
			}

			for(int a=0;a<groups.length();a++){
				LinearLayout linearMenu = new LinearLayout(context);
				linearMenu.setOrientation(LinearLayout.VERTICAL);
				JSONObject data=groups.getJSONObject(a);
				View groupTitle = context.getLayoutInflater().inflate(R.layout.activities_home_menu_title, null);
				TextView tvTitle=groupTitle.findViewById(R.id.tvTitle);
				tvTitle.setText(data.getString("group"));
				LinearLayout.LayoutParams gridViewParams  = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				GridViewWrapContent gridView = new GridViewWrapContent(context);
				gridView.setBackgroundColor(Color.parseColor("#F5F5F5"));
				gridView.setLayoutParams(gridViewParams);
				// All sizes are given in dp and turned into pixels, so the grid looks the same at
				// every screen density.
				gridView.setColumnWidth(intToDp(70));
				gridView.setGravity(Gravity.CENTER);
				gridView.setHorizontalSpacing(intToDp(5));
				gridView.setNumColumns(android.widget.GridView.AUTO_FIT);
				gridView.setStretchMode(android.widget.GridView.STRETCH_COLUMN_WIDTH);
				gridView.setVerticalSpacing(intToDp(5));
				gridView.setPadding(intToDp(8),intToDp(8),intToDp(8),intToDp(8));
				List<JSONObject>arrayList=new ArrayList<>();
				if(!data.isNull("menu")){

					for(int b=0;b<data.getJSONArray("menu").length();b++){
						arrayList.add(data.getJSONArray("menu").getJSONObject(b));
					}
				}
				if(LayoutMenu == null)
					LayoutMenu = "Box";
				gridView.setAdapter(new adapter_activities_home(context,arrayList,IconCard,ColorDefault,LayoutMenu,customDrawable));
				// A group whose target differs, or whose titles matched nothing, is left out
				// completely, title included.
				if(data.getString("for").equals(target) && arrayList.size() != 0){
					linearMenu.addView(groupTitle);
					linearMenu.addView(gridView);
					scrollableMenu.addView(linearMenu);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Rounds dp to pixels with the system density; at density 2.0, 70 dp gives 70 * 2 + 0.5 =
	 * 140.5, which the cast makes 140 px.
	 */
	public static int intToDp(int numberInDp){
		float density = Resources.getSystem().getDisplayMetrics().density;
		float padding = (numberInDp * density + 0.5f);
		return (int) padding;
	}

	/**
	 * Fills gridViewHF with the Mlm items. Unlike the other loaders it passes a listener, so
	 * tapping an item sends that item's JSON to ALControllers.
	 */
	public static void loadMlm(){
		List<JSONObject>arrayList=new ArrayList<>();
		for(int a=0;a<Mlm.length();a++){
			try {
				arrayList.add(Mlm.getJSONObject(a));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(LayoutMenu == null)
			LayoutMenu = "Box";
		gridViewHF.setAdapter(new adapter_activities_home(context,arrayList,IconCard,ColorDefault,LayoutMenu,customDrawable, new adapter_listener() {
			@Override
			public void result(Object object) {
				try {
					ALControllers((JSONObject) object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}));
	}

	/**
	 * Chooses an action by the item's "id"; only one id is handled, and any other id does nothing.
	 */
	private static void ALControllers(JSONObject jsonObject) throws JSONException {
		switch (jsonObject.getString("id")){
			case "20005":
				mlm_upgrade_bebospay(jsonObject);
				break;
		}
	}

	/**
	 * Shows a dialog with one radio button per option. The options come from splitting the item's
	 * "info" on "|", each shown in upper case and tagged in lower case; for example "Gold|Silver"
	 * gives GOLD and SILVER with tags "gold" and "silver".
	 */
	private static void mlm_upgrade_bebospay(JSONObject jsonObjectMLM) throws JSONException {
		AlertDialog.Builder builder=new AlertDialog.Builder(appCompatActivity);
		View v = LayoutInflater.from(context).inflate(R.layout.helpers_mlm_upgrade_bebospay, null, false);
		FrameLayout frameHeader = v.findViewById(R.id.frameHeader);
		TextView tvTitle = v.findViewById(R.id.tvTitle);
		ImageView ivClose = v.findViewById(R.id.ivClose);

		RadioGroup rgUpgrade = v.findViewById(R.id.rgUpgrade);

		EditText etPin = v.findViewById(R.id.etPin);
		TextView tvUpgrade = v.findViewById(R.id.tvUpgrade);

		frameHeader.setBackgroundColor(Color.parseColor(ColorDefault));
		tvTitle.setTypeface(typeface);
		etPin.setTypeface(typeface);
		tvTitle.setTextColor(Color.WHITE);
		ivClose.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

		String[] info = jsonObjectMLM.getString("info").split("\\|");
		RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,RadioGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = 1;
		for(int a = 0; a < info.length; a++){
			RadioButton radioButton= new RadioButton(context);
			radioButton.setLayoutParams(layoutParams);
			radioButton.setBackgroundColor(Color.WHITE);
			radioButton.setTypeface(typeface);
			radioButton.setTextColor(Color.parseColor("#303030"));
			radioButton.setText(info[a].toUpperCase());
			radioButton.setTag(info[a].toLowerCase());
			// dpToPixel comes from the parent class; it gives each option 16 dp of vertical
			// padding.
			radioButton.setPadding(0,dpToPixel(16),0,dpToPixel(16));
			rgUpgrade.addView(radioButton);
		}

		builder.setView(v);
		AlertDialog alertDialog=builder.create();
		// A transparent window background leaves only the inflated layout visible, so the dialog's
		// shape comes from the layout.
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		alertDialog.show();
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});
		tvUpgrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int checkId = rgUpgrade.getCheckedRadioButtonId();
				// getCheckedRadioButtonId returns -1 when nothing is selected, so the request is
				// sent only when an option is chosen and a PIN has been entered.
				if(checkId == -1)
					Toast.makeText(context,"Jenis upgrade belum dipilih",Toast.LENGTH_SHORT).show();
				else if(etPin.getText().toString().isEmpty()){
					Toast.makeText(context,"Masukan pin terlebih dahulu",Toast.LENGTH_SHORT).show();
				}else{
					try {
						RadioButton radioButton = rgUpgrade.findViewById(checkId);
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("id","20005");
						jsonObject.put("confirm","2");
						jsonObject.put("pin",etPin.getText().toString());
						// The server receives the chosen option's lower-case tag, not the text
						// that was shown.
						jsonObject.put("jenis",radioButton.getTag().toString());

						RequestHelper.init(context,ServerURL).sendRequest(jsonObject, new Response.Listener() {
							@Override
							public void onResponse(Object resultOfrequest) {
								try {
									alertDialog.dismiss();
									JSONObject jsonObject=new JSONObject(resultOfrequest.toString());
									// The server's "info" text is shown in a snackbar that stays
									// until the user taps OK.
									Snackbar snackbar = Snackbar.make(frameBackground, jsonObject.getString("info"), Snackbar.LENGTH_INDEFINITE);
									snackbar.setAction("OK", new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											snackbar.dismiss();
										}
									});
									snackbar.show();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								alertDialog.dismiss();
								// On failure the dialog closes and the Volley error message is
								// shown in the shared alert, using the inherited button drawables.
								messageAlert.showMessage("message_alert","Terjadi Kesalahan",error.getMessage(),"","OK","center",drawables[0],drawables[1]);
								messageAlert.positive.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										messageAlert.alertDialog.dismiss();
									}
								});
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Fills gridViewHF with the Multifinance items; this and the loaders that follow differ only
	 * in the source array.
	 */
	public static void loadMultifinance(){
		List<JSONObject>arrayList=new ArrayList<>();
		for(int a=0;a<Multifinance.length();a++){
			try {
				arrayList.add(Multifinance.getJSONObject(a));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(LayoutMenu == null)
			LayoutMenu = "Box";
		gridViewHF.setAdapter(new adapter_activities_home(context,arrayList,IconCard,ColorDefault,LayoutMenu,customDrawable));
	}
	public static void loadPasca(){
		List<JSONObject>arrayList=new ArrayList<>();
		for(int a=0;a<Pasca.length();a++){
			try {
				arrayList.add(Pasca.getJSONObject(a));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(LayoutMenu == null)
			LayoutMenu = "Box";
		gridViewHF.setAdapter(new adapter_activities_home(context,arrayList,IconCard,ColorDefault,LayoutMenu,customDrawable));
	}
	public static void loadInternetPasca(){
		List<JSONObject>arrayList=new ArrayList<>();
		for(int a=0;a<internetPasca.length();a++){
			try {
				arrayList.add(internetPasca.getJSONObject(a));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(LayoutMenu == null)
			LayoutMenu = "Box";
		gridViewHF.setAdapter(new adapter_activities_home(context,arrayList,IconCard,ColorDefault,LayoutMenu,customDrawable));
	}
	public static void loadTV(){
		List<JSONObject>arrayList=new ArrayList<>();
		for(int a=0;a<Tv.length();a++){
			try {
				arrayList.add(Tv.getJSONObject(a));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(LayoutMenu == null)
			LayoutMenu = "Box";
		gridViewHF.setAdapter(new adapter_activities_home(context,arrayList,IconCard,ColorDefault,LayoutMenu,customDrawable));
	}
	public static void loadSaldoOkeSip(){
		List<JSONObject>arrayList=new ArrayList<>();
		for(int a=0;a<SaldoOkesip.length();a++){
			try {
				arrayList.add(SaldoOkesip.getJSONObject(a));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(LayoutMenu == null)
			LayoutMenu = "Box";
		gridViewHF.setAdapter(new adapter_activities_home(context,arrayList,IconCard,ColorDefault,LayoutMenu,customDrawable));
	}
	public static void asuransi(){
		List<JSONObject>arrayList=new ArrayList<>();
		for(int a=0;a<asuransi.length();a++){
			try {
				arrayList.add(asuransi.getJSONObject(a));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(LayoutMenu == null)
			LayoutMenu = "Box";
		gridViewHF.setAdapter(new adapter_activities_home(context,arrayList,IconCard,ColorDefault,LayoutMenu,customDrawable));
	}
	public static void loadUmroh(){
		List<JSONObject>arrayList=new ArrayList<>();
		for(int a=0;a<Umroh.length();a++){
			try {
				arrayList.add(Umroh.getJSONObject(a));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(LayoutMenu == null)
			LayoutMenu = "Box";
		gridViewHF.setAdapter(new adapter_activities_home(context,arrayList,IconCard,ColorDefault,LayoutMenu,customDrawable));
	}
	public static void loadTMoney(){
		List<JSONObject>arrayList=new ArrayList<>();
		for(int a=0;a<TMoney.length();a++) {
			try {
				arrayList.add(TMoney.getJSONObject(a));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(LayoutMenu == null)
			LayoutMenu = "Box";
		gridViewHF.setAdapter(new adapter_activities_home(context,arrayList,IconCard,ColorDefault,LayoutMenu,customDrawable));
	}
	public static void loadUangDigital(){
		List<JSONObject>arrayList=new ArrayList<>();
		for(int a=0;a<UangDigital.length();a++) {
			try {
				arrayList.add(UangDigital.getJSONObject(a));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(LayoutMenu == null)
			LayoutMenu = "Box";
		gridViewHF.setAdapter(new adapter_activities_home(context,arrayList,IconCard,ColorDefault,LayoutMenu,customDrawable));
	}
	/**
	 * Requests the user's balance and profile with the stored credentials and the messaging token.
	 * request is set first so onResponse chooses the balance branch.
	 */
	private void checkSaldo(){
		request=request_get_saldo;
		loading.show("Tunggu...");
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("id", "10001");
			jsonObject.put("username", Username);
			jsonObject.put("password", Password);
			jsonObject.put("token", customSharedPreferences.getPreferences("token"));
			RequestHelper.init(this,ServerURL).sendRequest(jsonObject,this,this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onResponse(Object resultOfrequest) {
		// The loading dialog is hidden before parsing, so a reply that cannot be parsed does not
		// leave it on screen.
		loading.hide();
		Log.d(tag, resultOfrequest.toString());
		try {
			JSONObject jsonObject;
			switch (request){
				case request_get_saldo:
					jsonObject=new JSONObject(resultOfrequest.toString());
					// A status of "1" means success: name, balance, virtual account and news are
					// saved. Fields missing from the reply are saved as null, which clears values
					// from earlier sessions.
					if(jsonObject.getString("status").equals("1")){
						customSharedPreferences.setPreferences("NameUser",jsonObject.getString("name"));
						// Commas are removed from the balance, so that "1,250,000" is saved as
						// "1250000" and Double.valueOf can parse it on the next start.
						customSharedPreferences.setPreferences("saldo",jsonObject.getString("saldo").replace(",",""));
						if(!jsonObject.isNull("va"))
							customSharedPreferences.setPreferences("va",jsonObject.getString("va"));
						else
							customSharedPreferences.setPreferences("va",null);
						if(!jsonObject.isNull("berita"))
							customSharedPreferences.setPreferences("berita",jsonObject.getString("berita"));
						else
							customSharedPreferences.setPreferences("berita",null);
						// Restarting the activity makes objectDeclaration read the new preferences
						// again and rebuild every view.
						startActivity(new Intent(this,activities_home.class));
						finish();
					}else{
						String info="";
						// The error text comes from "info" when present and otherwise from "msg";
						// the dialog's OK button restarts the screen as well.
						if(jsonObject.isNull("info"))
							info=jsonObject.getString("msg");
						else
							info=jsonObject.getString("info");
						messageAlert.showMessage("message_alert",toolbarTitle.getText().toString(),info,"","OK","center",drawables[0],drawables[1]);
						messageAlert.positive.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								messageAlert.alertDialog.dismiss();
								Intent intent=new Intent(activities_home.this, activities_home.class);
								startActivity(intent);
								finish();
							}
						});
					}
					break;
				case request_get_menu:
					jsonObject=new JSONObject(resultOfrequest.toString());
					// The whole reply replaces the stored menu document before the balance is
					// requested, so the restart that follows uses the new menu.
					customSharedPreferences.setPreferences("menu", jsonObject.toString());
					checkSaldo();
					break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		loading.hide();
		// The same message is used for both requests, with the current toolbar title as the dialog
		// title.
		showAlert(toolbarTitle.getText().toString(),"Terjadi kesalahan ketika menerima data dari server, silahkan coba lagi/hubungi kami untuk informasi lebih lanjut");
	}
	/**
	 * Fetches the messaging token asynchronously and stores it under "token". A failure is only
	 * logged and leaves the earlier stored value in place.
	 */
	public static void refreshToken(){
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
			@Override
			public void onComplete(Task<String> task) {
				if (!task.isSuccessful()) {
					Log.w(tag, "Fetching FCM registration token failed", task.getException());
					return;
				}

				// Get new FCM registration token
				String token = task.getResult();
				customSharedPreferences.setPreferences("token",token);
				Log.d(tag,"token refreshed");
			}
		});
	}

}
