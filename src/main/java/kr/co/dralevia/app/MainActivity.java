/*
 * Runs the app's main screen. When the network is up, onCreate builds the drawer, the menu buttons
 * and a five-page banner pager, and starts ParsingXML requests for the version, main and side-menu
 * data. It then waits on those results with get() to fill the banner, the flow text and the update
 * and notice dialogs. Asking for permissions leads to onRequestPermissionsResult, which logs in as
 * a guest and stores the member fields in GlobalApplication; onClick and onResume read the member
 * level back from there. Opening a SocketClient connection from the banner or the side menu ends
 * in onConnected, which opens LobbyActivity.
 */
package kr.co.dralevia.app;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import kr.co.dralevia.app.socket.PacketBuffer;
import kr.co.dralevia.app.socket.SocketClient;
import kr.co.dralevia.app.socket.SocketClientListener;

@SuppressWarnings("ResourceType")
public class MainActivity extends AppCompatActivity implements OnClickListener, NavigationView.OnNavigationItemSelectedListener, SocketClientListener{

    /**
     * The six base, two bottom, three always and six quick buttons all get this activity as their
     * click listener, so onClick tells them apart by view id.
     */
    private ImageButton baseMenu1;
    private ImageButton baseMenu2;
    private ImageButton baseMenu3;
    private ImageButton baseMenu4;
    private ImageButton baseMenu5;
    private ImageButton baseMenu6;
    private Button bottomMenu1;
    private Button bottomMenu2;
    private ImageButton alwaysMenu1;
    private ImageButton alwaysMenu2;
    private ImageButton alwaysMenu3;
    private ImageButton quickMenu1;
    private ImageButton quickMenu2;
    private ImageButton quickMenu3;
    private ImageButton quickMenu4;
    private ImageButton quickMenu5;
    private ImageButton quickMenu6;
    private ImageView image_center_menu;
    private ImageView image_right;
    private ImageView image_left;
    /**
     * Page indicators. onPageSelected gives exactly one of them its "_1" drawable, the one
     * matching the selected banner page.
     */
    private ImageView circle1;
    private ImageView circle2;
    private ImageView circle3;
    private ImageView circle4;
    private ImageView circle5;
    private ImageButton imageBanner;
    private ImageButton imageLogin;
    private ImageButton imageBanner2;
    private ImageButton imageLocation;
    private TextView textFlow;
    private DrawerLayout drawer;
    private boolean isClick = false;
    /**
     * Drives the banner loop. It is only created when onCreate finds a network, which is why
     * onDestroy checks it for null.
     */
    private Handler mHandler;

    private String strRegId;
    /**
     * The banner loop wraps at this value, which must agree with the five indicator cases in
     * onPageSelected.
     */
    int MAX_PAGE = 5;
    /**
     * Next page the banner loop will show. It is static, so it is shared by every instance and a
     * recreated activity carries on from the old position instead of page 0.
     */
    public static int index;

    /**
     * Holds the last fragment that MainAdapter.getItem built and returned.
     */
    Fragment cur_fragment;
    /**
     * Set only on the network path of onCreate. onRequestPermissionsResult, onClick and onResume
     * all read or write member state through it.
     */
    private GlobalApplication globalApplication;
    /**
     * Shared SocketClient instance. It stays null when onCreate finds no network, and onResume
     * uses that null as the sign that nothing was set up.
     */
    private SocketClient client;

    private ListView listview;
    /**
     * Side-menu adapter built by SideTask. The banner adapter in onCreate is a local variable of
     * the same name that hides this field there.
     */
    SideListViewAdapter adapter;
    /**
     * Parser that SideTask calls on its background thread to fetch the side menu.
     */
    ParsingMedia xmlParser;
    private ProgressDialog progress;
    /**
     * Side-menu entries. SideTask fills this in the background, and it stays null until then;
     * onPostExecute and ListViewItemClickListener read it by list position.
     */
    ArrayList<DataCenter> arrayMedia;

    /**
     * Pending server replies. Each caller reads them with get(), which waits until the request has
     * finished.
     */
    AsyncTask<String, Void, ArrayList<DataCenter>> arrayLogin;
    AsyncTask<String, Void, ArrayList<DataCenter>> arrayMain;
    AsyncTask<String, Void, ArrayList<DataCenter>> arrayVersion;

    private static final int REQUEST_CODE = 1000;
    /**
     * Requested together under REQUEST_CODE. Only the first result, for READ_PHONE_STATE, decides
     * in onRequestPermissionsResult whether the app goes on.
     */
    String [] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * On a grant, logs in as a guest using the device id and last network location, stores the
     * member fields, and ends the process for any return code other than 1 or 4.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only REQUEST_CODE is handled; any other request code is ignored.
        switch (requestCode){
            case REQUEST_CODE:
                try{
                    // Only the first grant result is checked. The guest login therefore runs even
                    // if the location or storage permissions were refused.
                    if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                        double y = 0, x = 0;

                        try {
                            // If there is no network fix, or location access is refused, the call
                            // throws and the catch sends 0 for both coordinates.
                            LocationManager lm = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
                            x = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER).getLatitude();
                            y = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER).getLongitude();
                        }catch (Exception noLocation){
                            y = 0;
                            x = 0;
                        }

                        // The query carries the device id from getUdid plus x and y. The get()
                        // calls below wait on the main thread until the reply has been parsed.
                        arrayLogin = new ParsingXML().execute(getString(R.string.server_address) + "/login_guest.php?udid=" + getUdid() + "&x=" + x + "&y=" + y, "login");
                        try {
                            // The login reply's fields are reused as follows: getNo is the return
                            // code, getTitle the member number, getDate the member name, getImage
                            // the member level, and getLink the location flag.
                            String strReturn = arrayLogin.get().get(0).getNo();
                            String strMemberNo = arrayLogin.get().get(0).getTitle();
                            String strMemberName = arrayLogin.get().get(0).getDate();
                            String strMemberLevel = arrayLogin.get().get(0).getImage();
                            String strLocation = arrayLogin.get().get(0).getLink();

                            // Only return codes "1" and "4" keep the app running. Every other
                            // value, including "0", "2" and "3", ends the process.
                            if(strReturn.equals("1") || strReturn.equals("4")){
                                globalApplication.setMemberNo(strMemberNo);
                                globalApplication.setMemberName(strMemberName);
                                globalApplication.setMemberLevel(strMemberLevel);
                            }else if(strReturn.equals("0") || strReturn.equals("2") || strReturn.equals("3")){
                                System.exit(0);
                            }else{
                                System.exit(0);
                            }
                            // A flag of "1" shows the location button. Any other value leaves it
                            // as the layout set it.
                            if(strLocation.equals("1")){
                                imageLocation.setVisibility(View.VISIBLE);
                            }
                        }catch (Exception e){

                        }

                        // This replaces the dialog field with a new one; nothing in this method
                        // shows it.
                        progress = new ProgressDialog(MainActivity.this);
                        progress.setMessage("Loading..");
                        progress.setCancelable(false);

                    }else{
                        System.exit(0);
                        Toast.makeText(getApplicationContext(), "PERMISSION_DENIED", Toast.LENGTH_SHORT).show();
                    }
                }catch (SecurityException e){

                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an active, available network no layout is set and no other setup runs. The only
        // way forward is the dialog, whose OK ends the process.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if(info == null || !info.isAvailable()){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
            alertDialogBuilder.setMessage("Please check network state");
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);
                }
            });
            alertDialogBuilder.show();
        }else {
            setContentView(R.layout.activity_slide);
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar);
            getSupportActionBar().setLogo(R.drawable.icon);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

            drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            // The two zeros are the drawer's open and close description resources; the toggle
            // keeps the toolbar icon in step with the drawer.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, 0, 0);
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            textFlow = (TextView) findViewById(R.id.text_flow);
            baseMenu1 = (ImageButton) findViewById(R.id.base_menu1);
            baseMenu2 = (ImageButton) findViewById(R.id.base_menu2);
            baseMenu3 = (ImageButton) findViewById(R.id.base_menu3);
            baseMenu4 = (ImageButton) findViewById(R.id.base_menu4);
            baseMenu5 = (ImageButton) findViewById(R.id.base_menu5);
            baseMenu6 = (ImageButton) findViewById(R.id.base_menu6);
            bottomMenu1 = (Button) findViewById(R.id.bottom_menu1);
            bottomMenu2 = (Button) findViewById(R.id.bottom_menu2);
            alwaysMenu1 = (ImageButton) findViewById(R.id.always_menu1);
            alwaysMenu2 = (ImageButton) findViewById(R.id.always_menu2);
            alwaysMenu3 = (ImageButton) findViewById(R.id.always_menu3);
            quickMenu1 = (ImageButton) findViewById(R.id.quick_menu1);
            quickMenu2 = (ImageButton) findViewById(R.id.quick_menu2);
            quickMenu3 = (ImageButton) findViewById(R.id.quick_menu3);
            quickMenu4 = (ImageButton) findViewById(R.id.quick_menu4);
            quickMenu5 = (ImageButton) findViewById(R.id.quick_menu5);
            quickMenu6 = (ImageButton) findViewById(R.id.quick_menu6);
            circle1 = (ImageView) findViewById(R.id.circle1);
            circle2 = (ImageView) findViewById(R.id.circle2);
            circle3 = (ImageView) findViewById(R.id.circle3);
            circle4 = (ImageView) findViewById(R.id.circle4);
            circle5 = (ImageView) findViewById(R.id.circle5);
            image_center_menu = (ImageView) findViewById(R.id.image_center_menu);
            image_right = (ImageView) findViewById(R.id.image_menu_right);
            image_left = (ImageView) findViewById(R.id.image_menu_left);
            imageBanner = (ImageButton) findViewById(R.id.image_banner);
            imageBanner2 = (ImageButton) findViewById(R.id.image_banner2);
            imageLogin = (ImageButton) findViewById(R.id.image_login);
            imageLocation = (ImageButton) findViewById(R.id.image_location);

            baseMenu1.setOnClickListener(this);
            baseMenu2.setOnClickListener(this);
            baseMenu3.setOnClickListener(this);
            baseMenu4.setOnClickListener(this);
            baseMenu5.setOnClickListener(this);
            baseMenu6.setOnClickListener(this);
            bottomMenu1.setOnClickListener(this);
            bottomMenu2.setOnClickListener(this);
            alwaysMenu1.setOnClickListener(this);
            alwaysMenu2.setOnClickListener(this);
            alwaysMenu3.setOnClickListener(this);
            quickMenu1.setOnClickListener(this);
            quickMenu2.setOnClickListener(this);
            quickMenu3.setOnClickListener(this);
            quickMenu4.setOnClickListener(this);
            quickMenu5.setOnClickListener(this);
            quickMenu6.setOnClickListener(this);
            image_left.setOnClickListener(this);
            image_right.setOnClickListener(this);
            imageLogin.setOnClickListener(this);
            imageBanner2.setOnClickListener(this);
            imageLocation.setOnClickListener(this);
            // A marquee TextView only scrolls while it is selected, so this lets the flow text
            // move if the layout gives it marquee ellipsizing.
            textFlow.setSelected(true);
            // setLayerType and View.LAYER_TYPE_SOFTWARE only exist from API 11, hence the version
            // check.
            if (Build.VERSION.SDK_INT >= 11) {
                image_center_menu.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            globalApplication = (GlobalApplication) getApplication();

            // Mode 0 is a private preferences file. Both settings are stored as strings.
            SharedPreferences pref = getSharedPreferences("pref", 0);
            String setPush = pref.getString("isPush", "");
            String setLte = pref.getString("isLte", "");

            // Only the exact string "false" turns a setting off. A missing key reads as "" and so
            // turns it on; for example, on a fresh install both push and LTE come out true.
            if(setPush.equals("false")){
                globalApplication.setIsPush(false);
            }else{
                globalApplication.setIsPush(true);
            }

            if(setLte.equals("false")){
                globalApplication.setIsLte(false);
            }else{
                globalApplication.setIsLte(true);
            }

            client = SocketClient.getInstance();

            // The level is "0", which image_login and onResume treat as logged out, until the
            // guest login in onRequestPermissionsResult overwrites it.
            globalApplication.setIsLogin(true);
            globalApplication.setMemberLevel("0");

            // The version and main requests start here and run in parallel. They are only waited
            // on later, when something calls get().
            arrayVersion = new ParsingXML().execute(getString(R.string.server_address) + "/version.php", "version");
            arrayMain = new ParsingXML().execute(getString(R.string.server_address) + "/main.php", "media");

            DownloadImage downloadImage1 = new DownloadImage((ImageView) findViewById(R.id.image_center_menu));
            downloadImage1.execute(getString(R.string.server_address) + "/main/top.png");

            DownloadImage downloadImage2 = new DownloadImage((ImageView) findViewById(R.id.image_location));
            downloadImage2.execute(getString(R.string.server_address) + "/main/location.png");

            xmlParser = new ParsingMedia();
            progress = new ProgressDialog(MainActivity.this);
            progress.setMessage("Loading..");
            progress.setCancelable(false);

            listview = (ListView) findViewById(R.id.listview_side);
            listview.setOnItemClickListener(new ListViewItemClickListener());

            // The support ViewPager is fully qualified because this package has its own class
            // named ViewPager, the banner fragment that MainAdapter creates.
            final android.support.v4.view.ViewPager viewPager = (android.support.v4.view.ViewPager) findViewById(R.id.viewpager);
            MainAdapter adapter = new MainAdapter(getSupportFragmentManager());
            viewPager.setAdapter(adapter);

            viewPager.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {
                    // Positions 0 to 4 match the five circles. A position outside that range would
                    // leave the indicators unchanged.
                    switch (i) {
                        case 0:
                            circle1.setImageResource(R.drawable.circle1_1);
                            circle2.setImageResource(R.drawable.circle2);
                            circle3.setImageResource(R.drawable.circle3);
                            circle4.setImageResource(R.drawable.circle4);
                            circle5.setImageResource(R.drawable.circle5);
                            break;
                        case 1:
                            circle1.setImageResource(R.drawable.circle1);
                            circle2.setImageResource(R.drawable.circle2_1);
                            circle3.setImageResource(R.drawable.circle3);
                            circle4.setImageResource(R.drawable.circle4);
                            circle5.setImageResource(R.drawable.circle5);
                            break;
                        case 2:
                            circle1.setImageResource(R.drawable.circle1);
                            circle2.setImageResource(R.drawable.circle2);
                            circle3.setImageResource(R.drawable.circle3_1);
                            circle4.setImageResource(R.drawable.circle4);
                            circle5.setImageResource(R.drawable.circle5);
                            break;
                        case 3:
                            circle1.setImageResource(R.drawable.circle1);
                            circle2.setImageResource(R.drawable.circle2);
                            circle3.setImageResource(R.drawable.circle3);
                            circle4.setImageResource(R.drawable.circle4_1);
                            circle5.setImageResource(R.drawable.circle5);
                            break;
                        case 4:
                            circle1.setImageResource(R.drawable.circle1);
                            circle2.setImageResource(R.drawable.circle2);
                            circle3.setImageResource(R.drawable.circle3);
                            circle4.setImageResource(R.drawable.circle4);
                            circle5.setImageResource(R.drawable.circle5_1);
                            break;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });

            // Advance the banner pager every four seconds, wrapping after the last page
            mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    // The task reposts itself before moving the pager, which keeps a single 4000
                    // ms loop running. onDestroy removes the callback.
                    mHandler.postDelayed(this, 4000);
                    // index starts at 0, so the first tick stays on page 0 and index becomes 1.
                    // After page 4 index reaches 5 and wraps to 0, giving the cycle 0,1,2,3,4,0
                    // every four seconds.
                    viewPager.setCurrentItem(index, true);
                    index++;
                    if (index == MAX_PAGE) {
                        index = 0;
                    }
                }
            }, 4000);

            // Any failure in this block, such as no version reply, a null field or a version
            // string that won't parse, silently skips the flow text, the banner click handler and
            // both kinds of dialog.
            try {
                PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);

                // The version reply's fields are reused as follows: getNo is the server version,
                // getTitle the update link, getPw the update text, getNnew the notice text,
                // getLink2 the notice enable flag, getType the notice ok flag, getLink the flow
                // text, getImage the banner target and getDate the banner action.
                final String strVersion = arrayVersion.get().get(0).getNo();
                final String strUpdate = arrayVersion.get().get(0).getTitle();
                final String strBody = arrayVersion.get().get(0).getPw();
                final String strNoticeMessage = arrayVersion.get().get(0).getNnew();
                final String strNoticeEnable = arrayVersion.get().get(0).getLink2();
                final String strNoticeOk = arrayVersion.get().get(0).getType();
                final String strFlow = arrayVersion.get().get(0).getLink();
                final String strData = arrayVersion.get().get(0).getImage();
                final String strFunction = arrayVersion.get().get(0).getDate();

                globalApplication.setFake(arrayVersion.get().get(0).getReply());
                textFlow.setText(strFlow);

                // This listener is only installed when the version reply is read without error;
                // otherwise the banner does nothing on a click.
                imageBanner.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The action decides how the target is used: as an email recipient, a
                        // phone number, an SMS number, a web address, or ignored with a socket
                        // connect. Any other action does nothing.
                        if (strFunction.equals("email")) {
                            Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                            String[] recipients = new String[]{strData};
                            sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
                            sendIntent.setType("message/rfc822");
                            startActivity(sendIntent);
                        } else if (strFunction.equals("call")) {
                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call.
                            String strPhone = "tel:" + strData;
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(strPhone));
                            startActivity(intent);
                        } else if (strFunction.equals("sms")) {
                            String strPhone = "sms:" + strData;
                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            intent.setData(Uri.parse(strPhone));
                            startActivity(intent);
                        } else if (strFunction.equals("page")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strData));
                            startActivity(intent);
                        }else if (strFunction.equals("face")) {
                            // Success arrives later in onConnected, which opens LobbyActivity.
                            // Failure arrives in onConnectFailure, which shows a toast.
                            client.connect();
                        }
                    }
                });

                // Both versions are compared as floats. For example, a server "2.1" against an
                // installed "2.0" shows the dialog, while equal values do not. An installed
                // versionName that isn't numeric throws, and the catch below then skips the
                // notices as well.
                if (Float.parseFloat(strVersion) > Float.parseFloat(pinfo.versionName)) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("업데이트");
                    alertDialogBuilder.setMessage(strBody);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The update link opens first and the process ends right after.
                            // Because the dialog cannot be cancelled, the only way out is to
                            // update.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUpdate));
                            startActivity(intent);
                            System.exit(0);
                        }
                    });
                    alertDialogBuilder.show();
                }

                // Enable "1" with ok "1" shows a notice that can be dismissed. Enable "1" with ok
                // "0" shows a notice whose OK ends the process. Any other combination shows
                // nothing.
                if (strNoticeEnable.equals("1") && strNoticeOk.equals("1")) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("알림");
                    alertDialogBuilder.setMessage(strNoticeMessage);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alertDialogBuilder.show();
                } else if (strNoticeEnable.equals("1") && strNoticeOk.equals("0")) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("알림");
                    alertDialogBuilder.setMessage(strNoticeMessage);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }
                    });
                    alertDialogBuilder.show();
                }
            } catch (Exception e) {

            }

            // The request is answered asynchronously in onRequestPermissionsResult, so the guest
            // login only happens after onCreate has returned.
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);

            // The push check runs on its own thread because the blocking HTTP call may not run on
            // the main thread. It sends the same ANDROID_ID that getUdid returns.
            Thread thread = new Thread() {
                public void run() {
                    final String UDID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    String url = getString(R.string.server_address) + "/push.php?udid=" + UDID;
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setRequestMethod("GET");
                        connection.connect();
                        InputStream inputStream = connection.getInputStream();
                        final ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                        final byte[] buffer = new byte[1024];
                        // The whole reply is read, 1024 bytes at most per read.
                        int read;
                        // read returns -1 at the end of the stream, which ends the loop.
                        while ((read = inputStream.read(buffer)) > 0) {
                            byteOut.write(buffer, 0, read);
                        }
                        // The reply is handed to the UI thread because the activity is started
                        // from there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent iGcm = new Intent(getApplicationContext(), GcmMessage.class);
                                iGcm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                iGcm.putExtra("title", getString(R.string.app_name));
                                iGcm.putExtra("msg", byteOut.toString());
                                Log.d("-------------------", byteOut.toString());

                                // GcmMessage opens for any reply that lacks the marker text,
                                // including an empty one, which then gives an empty msg.
                                if(!(byteOut.toString().contains("goldsunday"))){
                                    startActivity(iGcm);
                                }

                                try {
                                    byteOut.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // This also closes the reply stream, on success and on error.
                        if (connection != null) connection.disconnect();
                    }
                }
            };
            thread.start();

            try {
                // Entries 0 to 4 of the main reply feed the banner pages, and entry 5 supplies the
                // menu value. With fewer than six entries the index error is caught and printed,
                // and the value stays unset.
                globalApplication.setMenuPass(arrayMain.get().get(5).getNnew());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // SideTask receives this dialog, and in the background it uses this parser.
            xmlParser = new ParsingMedia();
            progress = new ProgressDialog(MainActivity.this);
            progress.setMessage("Loading..");
            progress.setCancelable(false);

            new SideTask(progress).execute();
        }
    }

    /**
     * Loads the side menu off the UI thread and binds it to the drawer list. doInBackground writes
     * arrayMedia, and onPostExecute reads it only after that write, because AsyncTask orders the
     * two.
     */
    public class SideTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progress;

        public SideTask(ProgressDialog progress) {
            this.progress = progress;
        }

        @Override
        public void onPreExecute() {
            // The dialog has not been shown at this point, so hiding it keeps it from appearing
            // while the list loads.
            progress.hide();
        }

        @Override
        public Void doInBackground(Void... arg0) {
            String strUrl = getString(R.string.server_address) + "/side.php";
            // Fills the shared field from the background thread. Nothing should read it before
            // onPostExecute runs.
            arrayMedia = xmlParser.parsingData(strUrl, "side");
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // If the list is tapped before this point, the click listener finds arrayMedia still
            // null.
            adapter = new SideListViewAdapter(getBaseContext(), R.layout.row_side, arrayMedia);
            listview.setAdapter(adapter);
            progress.dismiss();
        }
    }

    /**
     * The item id is read and then ignored. Returning true only marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        item.getItemId();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Most cases start an activity with CLEAR_TOP and
        // REORDER_TO_FRONT, so an existing instance is reused rather than stacked.
        switch (v.getId()) {
            case R.id.base_menu1:
                Intent Intent1 = new Intent(getApplicationContext(), LiveActivity.class);
                Intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                Intent1.putExtra("strUrl", getString(R.string.base1_url));
                Intent1.putExtra("strTitle", getString(R.string.base1_name));
                try {
                    // The five values come from main reply entries 0 to 4, the same entries the
                    // banner pages use. If the reply failed, the catch leaves the extras out and
                    // LiveActivity still starts.
                    Intent1.putExtra("strPass1", arrayMain.get().get(0).getNnew());
                    Intent1.putExtra("strPass2", arrayMain.get().get(1).getNnew());
                    Intent1.putExtra("strPass3", arrayMain.get().get(2).getNnew());
                    Intent1.putExtra("strPass4", arrayMain.get().get(3).getNnew());
                    Intent1.putExtra("strPass5", arrayMain.get().get(4).getNnew());
                } catch (Exception e) {

                }
                startActivity(Intent1);
                break;

            case R.id.base_menu2:
                Intent Intent2 = new Intent(getApplicationContext(), MediaListView.class);
                Intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                Intent2.putExtra("strUrl", getString(R.string.base2_url));
                Intent2.putExtra("strTitle", getString(R.string.base2_name));
                startActivity(Intent2);
                break;

            case R.id.base_menu3:
                Intent Intent3 = new Intent(getApplicationContext(), MediaListView.class);
                Intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Intent3.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                Intent3.putExtra("strUrl", getString(R.string.base3_url));
                Intent3.putExtra("strTitle", getString(R.string.base3_name));
                startActivity(Intent3);
                break;

            case R.id.base_menu4:
                // Opens the server page in an outside browser rather than in an app screen.
                Intent intent4 = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.server_address) + getString(R.string.base4_url)));
                startActivity(intent4);
                break;

            case R.id.base_menu5:
                Intent Intent5 = new Intent(getApplicationContext(), MenuActivity.class);
                Intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Intent5.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(Intent5);
                break;

            case R.id.base_menu6:
                Intent Intent6 = new Intent(getApplicationContext(), MemberActivity.class);
                Intent6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Intent6.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(Intent6);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

            case R.id.bottom_menu1:
                Intent Intent7 = new Intent(getApplicationContext(), WebViewer.class);
                Intent7.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Intent7.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                Intent7.putExtra("strUrl", getString(R.string.bottom1_url));
                Intent7.putExtra("strTitle", getString(R.string.bottom1_name));
                startActivity(Intent7);
                break;

            case R.id.bottom_menu2:
                Intent Intent8 = new Intent(getApplicationContext(), SettingView.class);
                Intent8.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Intent8.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(Intent8);
                break;

            case R.id.always_menu1:
                Intent Intent9 = new Intent(getApplicationContext(), CompanyActivity.class);
                Intent9.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Intent9.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(Intent9);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

            case R.id.always_menu2:
                Intent Intent0 = new Intent(getApplicationContext(), CateListView.class);
                Intent0.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Intent0.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // A relative path; CateListView is handed only this path and the title.
                Intent0.putExtra("strUrl", "/cate1.php");
                Intent0.putExtra("strTitle", "생방송 채널 공유");
                startActivity(Intent0);
                break;

            case R.id.always_menu3:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a store link built from the app's package string resource.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getString(R.string.app_package));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share APP"));
                break;

            case R.id.quick_menu1:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.server_address) + getString(R.string.quick1_url))));
                break;

            case R.id.quick_menu2:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.server_address) + getString(R.string.quick2_url))));
                break;

            case R.id.quick_menu3:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.server_address) + getString(R.string.quick3_url))));
                break;

            case R.id.quick_menu4:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.server_address) + getString(R.string.quick4_url))));
                break;

            case R.id.quick_menu5:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.server_address) + getString(R.string.quick5_url))));
                break;

            case R.id.quick_menu6:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.server_address) + getString(R.string.quick6_url))));
                break;

            // The second banner is given a click listener, but its case does nothing.
            case R.id.image_banner2:
                break;

            case R.id.image_login:
                // A level of "" or "0" counts as logged out and opens the login screen. Any other
                // level asks whether to log out.
                if(globalApplication.getMemberLevel().equals("") || globalApplication.getMemberLevel().equals("0")){
                    Intent Intent10 = new Intent(getApplicationContext(), LoginActivity.class);
                    Intent10.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Intent10.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(Intent10);
                }else{
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("로그아웃");
                    alertDialogBuilder.setMessage("로그아웃 하시겠습니까?");
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Logging out only resets the local state and swaps the icon;
                                    // nothing is sent to the server.
                                    globalApplication.setIsLogin(false);
                                    globalApplication.setMemberLevel("0");

                                    DownloadImage downloadImage3 = new DownloadImage((ImageView) findViewById(R.id.image_login));
                                    downloadImage3.execute(getString(R.string.server_address) + "/main/login.png");
                                }
                            })
                            .setNegativeButton("취소", null);
                    alertDialogBuilder.show();
                }
                break;

            case R.id.image_location:
                Intent Intent11 = new Intent(getApplicationContext(), WebViewer.class);
                Intent11.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Intent11.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                Intent11.putExtra("strUrl", getString(R.string.location_url));
                Intent11.putExtra("strTitle", getString(R.string.location_name));
                startActivity(Intent11);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

            case R.id.image_menu_right:
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                alertDialogBuilder.setMessage("검색어를 입력하세요");

                final EditText input = new EditText(this);
                input.setGravity(Gravity.CENTER);
                input.setMaxLines(1);

                alertDialogBuilder.setView(input);
                alertDialogBuilder.setPositiveButton("검색", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String strMsg = input.getText().toString().trim();
                        // Input that is empty or only whitespace after trim starts no search.
                        if (strMsg.length() != 0) {
                            Intent intent10 = new Intent(MainActivity.this, MediaListView.class);
                            intent10.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent10.putExtra("strNo", "");
                            intent10.putExtra("strUrl", "");
                            intent10.putExtra("strKeyword", strMsg);
                            intent10.putExtra("strTitle", "검색");
                            startActivity(intent10);
                        }
                    }
                });
                alertDialogBuilder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialogBuilder.show();
                break;

            case R.id.image_menu_left:
                // This local drawer is the same view as the field; the field is the one that is
                // opened or closed.
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    this.drawer.closeDrawer(GravityCompat.START);
                } else {
                    this.drawer.openDrawer(GravityCompat.START);
                }
                break;
        }
        // This runs after every click, including ones that start no activity, such as opening the
        // drawer.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Back asks before ending the process. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
            alertDialogBuilder.setTitle("종료");
            alertDialogBuilder.setMessage("프로그램을 종료하시겠습니까?");
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }
                    })
                    .setNegativeButton("취소", null);
            alertDialogBuilder.show();
        }
        // Returning true for back stops the default finish, so only the dialog's OK can end the
        // app.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * The ANDROID_ID that the guest login sends as udid.
     */
    public String getUdid() {
        return Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Handles taps on side-menu rows according to the entry code getNo. "100001" launches another
     * app by the package name in getLink, "100004" opens the socket connection, and any other code
     * opens MediaListView with that code as strUrl. The drawer closes in every case.
     */
    private class ListViewItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (arrayMedia.get(position).getNo().equals("100001")) {
                String APP_PACKAGE_NAME = arrayMedia.get(position).getLink();
                try {
                    // When the package isn't installed there is no launch intent, so launching
                    // fails and the catch opens the store page for that package instead.
                    Intent i = getPackageManager().getLaunchIntentForPackage(APP_PACKAGE_NAME);
                    startActivity(i);
                } catch (Exception e) {
                    MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + APP_PACKAGE_NAME)));
                }
            }else if(arrayMedia.get(position).getNo().equals("100004")){
                client.connect();
            } else {
                Intent SeriesIntent = new Intent(getApplicationContext(), MediaListView.class);
                SeriesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SeriesIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                SeriesIntent.putExtra("strUrl", arrayMedia.get(position).getNo());
                SeriesIntent.putExtra("strTitle", arrayMedia.get(position).getTitle());
                startActivity(SeriesIntent);
            }
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a network onCreate showed only the exit dialog and set up nothing to resume.
        if (client == null) return;
        client.setListener(this);

        // Picks the icon from the member level. Only "0" shows the login image; any other value,
        // including "", shows the logout image.
        if(!globalApplication.getMemberLevel().equals("0")){
            DownloadImage downloadImage3 = new DownloadImage((ImageView) findViewById(R.id.image_login));
            downloadImage3.execute(getString(R.string.server_address) + "/main/logout.png");
        }else{
            DownloadImage downloadImage3 = new DownloadImage((ImageView) findViewById(R.id.image_login));
            downloadImage3.execute(getString(R.string.server_address) + "/main/login.png");
        }
    }

    /**
     * Stops the banner loop, which would otherwise keep running and hold this activity after it is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Called when a SocketClient connection started from the banner "face" action or side entry
     * "100004" succeeds.
     */
    @Override
    public void onConnected() {
        Intent intent = new Intent(this, LobbyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onConnectFailure() {
        Toast.makeText(this, "Could not connect to Server", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDisconnectFailure() {

    }

    /**
     * Decodes a packet header for logging only. Byte 1 is the command, and the first int after the
     * header is the user number.
     */
    @Override
    public void onReceived(byte[] data, int length) {
        PacketBuffer packetBuffer = new PacketBuffer();
        // The payload starts after the 6-byte packet header
        packetBuffer.setBuffer(data, 6);
        int nUserNo = packetBuffer.readInt();
        int nCommand = data[1];
        Log.i("TovFace", "Main: onReceived:" + nCommand);

        // Header bytes 2..5 hold the big-endian payload length
        int nLength = 0;
        // Masking stops sign extension. For example, a byte of 0x90 is -112 as an int, but & 0xFF
        // gives 144. Bytes 00 00 01 2C give 300.
        nLength |= (data[2] << 24) & 0xFF000000;
        nLength |= (data[3] << 16) & 0xFF0000;
        nLength |= (data[4] << 8) & 0xFF00;
        nLength |= (data[5] ) & 0xFF;

        Log.i("TovFace", "Main: Length:" + nLength + "," +nUserNo);
        Log.i("TovFace", String.format("%x %x %x %x", data[2], data[3], data[4], data[5]));
    }

    /**
     * Builds the five banner fragments from the main reply. The first getItem call for a page
     * waits on arrayMain if the request is still running.
     */
    private class MainAdapter extends FragmentPagerAdapter {

        public MainAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to MAX_PAGE-1 get no fragment.
            if (position < 0 || MAX_PAGE <= position)
                return null;
            // A page whose main reply entry is missing stays blank, with no image.
            cur_fragment = new ViewPager("", "", "", "", "", MainActivity.this);
            // The five cases differ only in the reply index they read.
            switch (position) {
                case 0:
                    try {
                        // Each page is built from the main reply entry with the same index. If
                        // building fails, the blank page above is returned.
                        cur_fragment = new ViewPager(arrayMain.get().get(0).getLink(), arrayMain.get().get(0).getLink2(), arrayMain.get().get(0).getType(), arrayMain.get().get(0).getImage(), arrayMain.get().get(0).getNnew(), MainActivity.this);
                    } catch (Exception e) {

                    }
                    break;
                case 1:
                    try {
                        cur_fragment = new ViewPager(arrayMain.get().get(1).getLink(), arrayMain.get().get(1).getLink2(), arrayMain.get().get(1).getType(), arrayMain.get().get(1).getImage(), arrayMain.get().get(1).getNnew(), MainActivity.this);
                    } catch (Exception e) {

                    }
                    break;
                case 2:
                    try {
                        cur_fragment = new ViewPager(arrayMain.get().get(2).getLink(), arrayMain.get().get(2).getLink2(), arrayMain.get().get(2).getType(), arrayMain.get().get(2).getImage(), arrayMain.get().get(2).getNnew(), MainActivity.this);
                    } catch (Exception e) {

                    }
                    break;
                case 3:
                    try {
                        cur_fragment = new ViewPager(arrayMain.get().get(3).getLink(), arrayMain.get().get(3).getLink2(), arrayMain.get().get(3).getType(), arrayMain.get().get(3).getImage(), arrayMain.get().get(3).getNnew(), MainActivity.this);
                    } catch (Exception e) {

                    }
                    break;
                case 4:
                    try {
                        cur_fragment = new ViewPager(arrayMain.get().get(4).getLink(), arrayMain.get().get(4).getLink2(), arrayMain.get().get(4).getType(), arrayMain.get().get(4).getImage(), arrayMain.get().get(4).getNnew(), MainActivity.this);
                    } catch (Exception e) {

                    }
                    break;
            }
            return cur_fragment;
        }

        @Override
        public int getCount() {
            // Tying the count to MAX_PAGE keeps the pager, the banner loop's wrap point and the
            // indicator cases at the same five pages.
            return MAX_PAGE;
        }
    }

}
