/*
 * Hosts the Cocos2d-x game as its Android activity and links it to Google Play services. onCreate
 * sets up the window, loads the native library, publishes itself through msInstance, and sends
 * locale and channel data to zbNativeHelper. doInit then uploads any saved Lua log, creates
 * zbPayMgr and builds the Firebase and sign-in clients. Native-facing methods take string codes
 * and route them to these services, and results return through zbNativeHelper calls.
 */
package com.zenlaren.Activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenlaren.util.UploadUtil;
import com.zenlaren.zbGlobalUtil;
import com.zenlaren.zbNativeHelper;
import com.zenlaren.zbPayMgr;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.xml.sax.SAXException;

import aldaza.herolegends.zbgame.gp.R;

public class zbMainActivity extends Cocos2dxActivity {


    /**
     * Assigned in onCreate after super.onCreate, so it is null until then; the clipboard task in
     * gameOption reads it instead of this.
     */
    public static zbMainActivity msInstance = null;
    private String channel_name = "googleplay";
    /**
     * Null until doInit runs; the pay entry points check for null and silently do nothing before
     * then.
     */
    private zbPayMgr mPayMgr = null;
    /**
     * Built in sdkInit; googleLogin uses it without a null check, so login must come after
     * onCreate finishes.
     */
    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAnalytics mFirebaseAnalytics;

    public static zbMainActivity getInstance() { return msInstance; }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        // Flags are applied before super.onCreate so the window keeps the screen on and, on API 28
        // and later, draws into the display cutout.
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        // Runs before super.onCreate so the library is loaded before the base activity starts.
        loadNativeLib();

        super.onCreate( savedInstanceState );
        msInstance = this;
        // For an English US device this builds "en|en_US|", trailing separator included; the first
        // SetInitPhoneInfo argument stays empty.
        String zbPhoneInfo = "";
        zbPhoneInfo += Locale.getDefault().getLanguage() + "|";
        zbPhoneInfo += Locale.getDefault().toString() + "|";
        zbNativeHelper.SetInitPhoneInfo("", zbPhoneInfo);

        zbNativeHelper.SetChannelName(channel_name);

        doInit();
    }

    private void upload()
    {
        // Read the dump upload endpoint from the bundled webservices.xml
        String uploadUrl = "";
        // Parse failures only print a trace and leave the URL empty, but the upload thread below
        // still starts.
        try {
            AssetManager am = getAssets();
            uploadUrl = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(am.open("webservices.xml"))
                    .getElementsByTagName("DumpUploaderUrl").item(0).getTextContent();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        // Copied into a final local so the anonymous Runnable can capture it.
        final String finalDumpUploadUrl = uploadUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // Ensures the gamedmp folder exists; the upload happens only if luaLog.txt is
                    // already there.
                    createDir();
                    String absolutePath = getFilesDir().getAbsolutePath()+"/gamedmp/luaLog.txt";
                    File file = new File(absolutePath);
                    if (file.exists())
                    {
                        UploadUtil.getInstance().upload(finalDumpUploadUrl,file);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void createDir()
    {
        String zbUpLoadPath = getFilesDir().getAbsolutePath()+"/gamedmp";
        File f =new File(zbUpLoadPath);
        if(!f.exists()){
            f.mkdirs();
        }
    }

    /**
     * Order matters: mPayMgr exists only after this, and sdkInit creates the clients that
     * submmitGameData and googleLogin use.
     */
    private void doInit()
    {
        upload();

        hideNagivation();

        mPayMgr = new zbPayMgr(this);

        sdkInit();
    }

    private void sdkInit(){

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Asks for email and an ID token for the server client ID from resources;
        // handleSignInResult passes that token to native code.
        GoogleSignInOptions googleSignInOption = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.server_client_id))
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, googleSignInOption);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bars can come back while focus is away, so they are hidden again whenever the window
        // regains focus.
        if (hasFocus) {
            hideNagivation();
        }
    }

    public void hideNagivation(){
        // Posted to the UI thread because native code may call this from other threads.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        });
    }

    public Cocos2dxGLSurfaceView onCreateGLSurfaceView(){
        return new LuaGLSurfaceView(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        hideNagivation();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );

        // Only the result of the intent started in googleLogin is handled; other request codes go
        // only to the base class.
        if ( requestCode == zbGlobalUtil.RC_SIGN_IN )
        {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        super.onConfigurationChanged( newConfig );
    }

    @Override
    public boolean dispatchKeyEvent( KeyEvent event)
    {
        // Reports only the first Back press to native code, ignoring repeats and the key release;
        // the base class still gets the event.
        if( event.getKeyCode() == KeyEvent.KEYCODE_BACK 
        		&& event.getAction() == KeyEvent.ACTION_DOWN
        		&& event.getRepeatCount() == 0)
        {
        	zbNativeHelper.CallJavaBack("click_back", "1");
        }

        return super.dispatchKeyEvent(event);
    }

    public void exitGame()
    {
        // Ends the whole process, not just this activity.
        System.exit(0);
    }

    private void loadNativeLib()
    {
        // A library in the autopatch folder takes priority; without it the bundled zenlaren
        // library is loaded by name.
        String filePath = getFilesDir().getAbsolutePath() + "/autopatch/res/libsgcraft.so";
        File file = new File(filePath);
        if (file.exists())
        {
            System.load(file.getAbsolutePath());
        }else{
            System.loadLibrary("zenlaren");
        }
    }

    public void login(String strLoginType)
    {
        loginGame(strLoginType);
    }

    public void loginGame(String strLoginType)
    {
        // Only type "1" starts Google sign-in; any other value is ignored.
        if( strLoginType.equals( "1" ) )
            googleLogin();

        return;
    }

    private void googleLogin()
    {
        // Signing out first makes the account chooser appear every time instead of reusing the
        // last account.
        mGoogleSignInClient.signOut();
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, zbGlobalUtil.RC_SIGN_IN);
    }

    public void submmitGameData(String strGameType, String strValue)
    {
        if( strGameType.equals( "" ) )
            return ;

        // 1001 and above log a Firebase event named by strValue; below 101 only type 1 is acted
        // on; 101 to 1000 do nothing. For example "1005" with "stage_clear" logs that event, "1"
        // with an ID sets up payments and the analytics user ID, and "500" is ignored. A
        // non-numeric type throws NumberFormatException.
        int nGameType = Integer.parseInt(strGameType);
        //custom event
        if( nGameType >= 1001 )
        {
            if( !strValue.isEmpty() )
                mFirebaseAnalytics.logEvent(strValue, null);
        }
        else if( nGameType < 101 )
        {
            if( strGameType.equals( "1" ) )
            {
                if( mPayMgr != null )
                    mPayMgr.initPayInfoMgr(strValue);
                mFirebaseAnalytics.setUserId(strValue);
            }
        }

    }

    public void startPayGame(String strProductId, String strPayload)
    {
        if( mPayMgr != null  )
            mPayMgr.startPayGame(strProductId, strPayload );
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException on failure, which is reported to native code as
            // LOGIN_ERROR with its status code.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            String idToken = account.getIdToken();
            String username = account.getId();
            // The login state is set before the token and account ID reach native code.
            zbNativeHelper.SetLoginState(true);
            zbNativeHelper.SetLoginUserData(idToken, username, "googleplay");

        } catch (ApiException e) {
            zbNativeHelper.CallJavaBack( "LOGIN_ERROR", "Google Error: " + e.getStatusCode() );
        }
    }

    public void openUrl(String strUrl)
    {
        Uri uri = Uri.parse(strUrl);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public void appReview(){
        ReviewManager zbReviewManager = ReviewManagerFactory.create(this);
        // The review flow is requested asynchronously and launched only when that request
        // succeeds; failures are dropped.
        zbReviewManager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                zbReviewManager.launchReviewFlow(zbMainActivity.this, reviewInfo);
            }
        });
    }

    public void gameOption(String strOptionType, String strValue){
        if( strOptionType.equals( "clipboard" ) ){
            // Clipboard writes are posted to the UI thread; strValue is captured as an effectively
            // final parameter.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ClipboardManager zbClipboardManager = (ClipboardManager) zbMainActivity.msInstance.getSystemService(CLIPBOARD_SERVICE);
                    ClipData zbClipData = ClipData.newPlainText("CopyText", strValue);
                    zbClipboardManager.setPrimaryClip(zbClipData);
                }
            });
        }else if( strOptionType.equals( "queryPurchase" ) ){
            if( mPayMgr != null )
                mPayMgr.startQueryPurchase();
        }else if( strOptionType.equals( "deleteOrder" ) ){
            if( mPayMgr != null )
                mPayMgr.deleteOrderByOrderId(strValue);
        }
    }
}
