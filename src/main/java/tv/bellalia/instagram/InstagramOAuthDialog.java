/*
 * Shows a WebView dialog that loads the authorization URL and watches for navigation to
 * OAUTHCALLBACK_URI. When the callback URL appears, its fragment parameters are parsed and
 * reported to the listener. A success goes to onComplete once, a denial goes to onCancel, and any
 * other error goes to onError. The dialog then dismisses itself. A page load error dismisses the
 * dialog without calling the listener.
 */
package tv.bellalia.instagram;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import tv.bellalia.UtilsBellaLia;
import tv.bellalia.cn.R;

public class InstagramOAuthDialog extends Dialog {
	static final String TAG = InstagramOAuthDialog.class.getSimpleName();
	
	public static final String OAUTHCALLBACK_URI = "http://oauth-redirect.example/redirect-instagram";
	ProgressBar progressbar;
    GenericDialogListener mListener;
    private WebView mWebView;
    private String mUrl;
    private Context mContext;
	
    /**
     * Only stores its arguments. The view is built and the URL loaded in onCreate, which Dialog
     * runs on the first show().
     */
    public InstagramOAuthDialog(final Context context, final String url, final GenericDialogListener listener){
        super(context);
        this.mContext = context;
        this.mUrl = url;
        this.mListener = listener;
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_instagram);
        
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        mWebView = (WebView) findViewById(R.id.webview);
        
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(true);
        mWebView.setWebViewClient(new OAuthWebViewClient());
        
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        mWebView.loadUrl(mUrl);

        progressbar = (ProgressBar) findViewById(R.id.loading);
    }
	
class OAuthWebViewClient extends WebViewClient {
    /**
     * Holds the first successful callback URL. Both onPageStarted and onPageFinished can route the
     * same callback here, and this field keeps onComplete to at most one call.
     */
    String urldone = null;
	    
	    public OAuthWebViewClient() {
		}
	
	    @Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    	super.onReceivedError(view, errorCode, description, failingUrl);
	    	
	        // The listener gets no callback in this case, so the caller simply never hears back.
	        InstagramOAuthDialog.this.dismiss();
	    }
	    
	    @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Everything after "#" is cut off so the token in the fragment is kept out of the log.
            Log.d(TAG, "onPageStarted->Webview loading URL: " + url.split("#")[0]);

            // The callback is handled as soon as navigation starts, without waiting for the page
            // to load. The later onPageFinished for the same URL is stopped by urldone.
            if(url.startsWith(OAUTHCALLBACK_URI)){
            	onPageFinished(view, url);
            }else{
            	super.onPageStarted(view, url, favicon);
            	
            	progressbar.setVisibility(View.VISIBLE);
            }
        }
	    
	    @Override
	    public void onPageFinished(WebView view, String url) {
	        Log.d(TAG, "onPageFinished->Webview URL: " + url.split("#")[0]);
	        super.onPageFinished(view, url);

    		try{
	        	progressbar.setVisibility(View.GONE);
	        }catch(Exception e){
	        	Log.w(TAG,"wtf exception onPageFinished! " + e.toString());
	        }
	        
	        if(url.startsWith(OAUTHCALLBACK_URI)){

		        // the token comes in the fragment; turn it into a query so it can be parsed
		        String edurl = url.replace("#", "?");
		        // For example, "...redirect-instagram#access_token=abc" becomes
		        // "...redirect-instagram?access_token=abc" before parsing.
		        Bundle values = UtilsBellaLia.parseUrl(edurl);
		        
		        String error = null;
		        if (values.containsKey("error")) {
		            error = values.getString("error");
		        }
		        // When both are present, "error" wins over "error_description".
		        if (error == null) {
			        if (values.containsKey("error_description")) {
			            error = values.getString("error_description");
			        }
		        }
	    		
	    		if (error == null) {
	        		if (urldone == null){
	        			urldone = edurl;
				        mListener.onComplete(values);
	        		}
	    		} else if (error.equals("access_denied") || error.equals("OAuthAccessDeniedException")) {
	    			mListener.onCancel();
	    		} else {
	    			mListener.onError(error);
	    		}
				// Runs for every callback URL, whatever the outcome and including repeats.
				InstagramOAuthDialog.this.dismiss();
	        }
	    }
	    
	}
}
