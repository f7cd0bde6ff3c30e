/*
 * Shows a paged grid of effects of one type and opens a face or frame detail screen, the
 * gallery-and-editor flow, or the PPOM screens from it. The static mEffectList is the same list
 * object the adapter displays. onCreate clears it and requests the first block of 30, and onScroll
 * or the retry button request the next block through MergeEffectGridParser. Replies come back as
 * messages to mHandler. mIsThread blocks a second request until a reply is handled, and mIsLast
 * stops paging. A gallery pick goes through request 9998 to FeatherActivity, then request 9999
 * writes the image to a cache JPEG and starts PhotoEdit.
 */
package kr.co.welsafen.mergemasterv2;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aviary.android.feather.FeatherActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import kr.co.welsafen.mergemasterv2.adapter.MergeKorGridAdapter;
import kr.co.welsafen.mergemasterv2.common.AdControll;
import kr.co.welsafen.mergemasterv2.common.AusPref;
import kr.co.welsafen.mergemasterv2.common.Constants;
import kr.co.welsafen.mergemasterv2.common.StaticData;
import kr.co.welsafen.mergemasterv2.common.Util;
import kr.co.welsafen.mergemasterv2.info.EffectInfo;
import kr.co.welsafen.mergemasterv2.net.parser.EffectReadCountPlus;
import kr.co.welsafen.mergemasterv2.net.parser.MergeEffectGridParser;
import kr.co.welsafen.mergemasterv2.photoedit.PhotoEdit;
import kr.co.welsafen.mergemasterv2.ppom.AtPpomList;
import kr.co.welsafen.mergemasterv2.ppom.PpomLogin;
import kr.co.welsafen.mergemasterv2.ppom.PpomPpompy;

public class AtMergeEffectList extends Activity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener {
    
    /**
     * Static, so it outlives a single instance. onCreate clears it, and the adapter holds this
     * same list, so what it contains shows only after notifyDataSetChanged.
     */
    public static ArrayList<EffectInfo> mEffectList = new ArrayList<EffectInfo>();
    
    private MergeKorGridAdapter mAdapter;
    private GridView mGrid;
    private Uri mImageCaptureUri;
    /**
     * Page size sent with every request, from onCreate, onScroll and the retry button.
     */
    private final int mDataCount = 30;
    private int mType;
    /**
     * True from the moment a request is started until mHandler handles any reply. It is checked
     * before each new request so only one is in flight.
     */
    private boolean mIsThread = false;
    /**
     * Taken from the Boolean in msg.obj. Once it is true, onScroll stops requesting further pages.
     */
    private boolean mIsLast = false;
    private RelativeLayout mLoding,mRetry;
    private Button mRetryBt;
    private AusPref mPref;
    AdControll mAdcontroll;
    /**
     * Shows the loading layout while a request is in flight and hides it otherwise. It does
     * nothing before init has looked the layout up.
     */
    public void lodingGone(){
    	if(mLoding != null && !mIsThread){
    		mLoding.setVisibility(View.GONE);
    	}else if(mLoding != null && mIsThread){
    		mLoding.setVisibility(View.VISIBLE);
    	}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.at_effectlist);
        // Clearing drops entries left by an earlier instance, so the size check below sees zero
        // and asks for the first page.
        if(mEffectList != null){
        	mEffectList.clear();
        }
        mPref = new AusPref(this);
        // Falls back to type 1 when the starting intent carries no "type" extra.
        mType = getIntent().getIntExtra("type", 1);
        init();
        if(mEffectList.size() == 0 && !mIsThread){
        	mIsThread = true;
        	// Start number 0 requests the first page.
        	new MergeEffectGridParser(mHandler,mDataCount,0,mType);
        }
        mAdcontroll = new AdControll(this, 0);
    }
    @Override
    protected void onStart() {
    	super.onStart();
    	// While StaticData.mIsPPomList is set, this screen closes itself each time it becomes
    	// visible.
    	if(StaticData.mIsPPomList){
    		finish();
    	}
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	// mAdcontroll is created in onCreate, which runs before onResume, so it is set here.
    	mAdcontroll.destoryAndRestart();
    }
    @Override
    protected void onDestroy() {
    	if(mAdcontroll != null){
    		mAdcontroll.destory();
    	}
    	System.gc();
    	super.onDestroy();
    }
    private void init(){
    	TextView title = (TextView)findViewById(R.id.merge_title);
    	title.setText(getIntent().getStringExtra("name"));
    	mLoding = (RelativeLayout)findViewById(R.id.merge_gridview_loding);
    	mRetry = (RelativeLayout)findViewById(R.id.merge_gridview_retry);    	
        mRetryBt = (Button)findViewById(R.id.merge_gridview_retry_button);
        mGrid = (GridView)findViewById(R.id.merge_gridview);
        // The adapter is given the same list object, not a copy made here.
        mAdapter = new MergeKorGridAdapter(this,R.layout.at_gird_row, mEffectList);
        mGrid.setAdapter(mAdapter);
        mGrid.setOnItemClickListener(this);
        mGrid.setOnScrollListener(this);
        mRetryBt.setOnClickListener(this);
        findViewById(R.id.bt_at_main_bottom_1).setOnClickListener(this);
        findViewById(R.id.bt_at_main_bottom_2).setOnClickListener(this);
        findViewById(R.id.bt_at_main_bottom_3).setOnClickListener(this);
    }
    Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
        	if(mRetry != null){
            		mRetry.setVisibility(View.GONE);
            }
        	if(mLoding != null){
            	mLoding.setVisibility(View.GONE);
            }
        	// Any response ends the in-flight request. Retry and loading are hidden first, and
        	// NETWORK_LISTLODING_ERROR shows retry again.
        	mIsThread = false;
            switch (msg.what) {
                // The handler never adds items itself. On NETWORK_OK it only refreshes the adapter built
                // over mEffectList.
                case Constants.NETWORK_OK :
                	// When msg.obj is present it must be a Boolean, or the cast throws.
                	if(msg.obj != null){
                		mIsLast = ((Boolean)msg.obj).booleanValue();
                	}
                    mAdapter.notifyDataSetChanged();
                    break;
                case Constants.NETWORK_ERROR :
                	if(msg.obj != null){
                		mIsLast = ((Boolean)msg.obj).booleanValue();
                	}
                	Toast.makeText(AtMergeEffectList.this, "합성실패!! 재시도 해주세요~", Toast.LENGTH_SHORT).show();
                	break;
                case Constants.NETWORK_LISTLODING_ERROR :
                	if(msg.obj != null){
                		mIsLast = ((Boolean)msg.obj).booleanValue();
                	}
                	if(mRetry != null){
                		mRetry.setVisibility(View.VISIBLE);
                	}
                	Toast.makeText(AtMergeEffectList.this, "서버접속이 원활하지 않습니다!", Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
        
    };
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;
        // Type 1 opens the face detail screen, and any other type opens the frame detail screen.
        if(mEffectList.get(position).getType() == 1){

            intent = new Intent(this, AtMergeFaceDetail.class);
        }else{

            intent = new Intent(this, AtMergeFrameDetail.class);
        }
        HashMap<String, Object> hash = new HashMap<String, Object>();
        hash.put("no", mEffectList.get(position).getNo());
        // Sends the item's no so its read count is increased.
        new EffectReadCountPlus(hash);
        
        // The picture address, number, m_cate, width and height are saved before the detail screen starts.
        mPref.insertCurrentImg(mEffectList.get(position).getPicAddr());
        mPref.insertCurrentImgNo(mEffectList.get(position).getNo());
        mPref.insertCurrentImgMcate(mEffectList.get(position).getM_cate());
        mPref.insertCurrentImgWidth(mEffectList.get(position).getWidth());
        mPref.insertCurrentImgHeight(mEffectList.get(position).getHeight());
        
        // CLEAR_TOP removes activities above an existing detail instance instead of stacking
        // another copy.
        intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Number of rows that lie beyond the visible window. For example, with 30 items and 12
        // visible, count is 18, so once the first visible position reaches 18 the last row is on
        // screen and the next page is requested.
        int count = totalItemCount - visibleItemCount; 
        //마지막 데이터가 아닐 경우 and 마지막 데이터의 위치가 화면에 보여질 경우 and 아무 스레드도 동작되고 있지 않을 경우
        if(firstVisibleItem >= count && totalItemCount != 0 && !mIsThread && !mIsLast){
        	// The loading layout is shown here, and mHandler hides it when the reply arrives.
        	mLoding.setVisibility(View.VISIBLE);
        	mIsThread = true;
        	//엑티비티가 실행 되고 인터넷 접속이 안될경우를 대비해서 체크롤 한번 더한다.
        	if(mEffectList != null){
        		if(mEffectList.size() > 0){
        			//no를 넘기는 이유는 파라미터에 pageNo가 들어가는데 요것이 시작위치... 로 해석해야 함 실제 리스트 위치와는 다름.
        			new MergeEffectGridParser(mHandler,mDataCount, mEffectList.get(mEffectList.size()-1).getNo(),mType);
        		}
        	}
        }
        
        //액티비티가 실행될때 처음 한번 데이터를 로딩할 때를 체크한다.
        if(!mIsThread && mEffectList.size() == 0){
        	// Covers the case where the grid is still empty, for example after a failed first
        	// load, so any scroll callback tries the first page again.
        	mIsThread = true;
            new MergeEffectGridParser(mHandler,mDataCount, 0, mType);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The adapter's mIsScrolling flag is false only when the grid is idle, and true during
        // touch scrolling and flinging.
        if(scrollState == SCROLL_STATE_IDLE) {
            mAdapter.mIsScrolling = false;
        } else {
            mAdapter.mIsScrolling = true; 
        }
        int first = mGrid.getFirstVisiblePosition();
        int count = mGrid.getChildCount();
        // Refreshes when scrolling stops or when the visible range runs past the adapter's count.
        // For example, first 24 plus 12 children gives 36, which is more than 30 items.
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ||
           first + count > mAdapter.getCount()) {
        	
            mAdapter.notifyDataSetChanged();
        }

    }
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		// Uses the same start-number rule as paging: 0 when nothing is loaded yet, otherwise the
		// no of the last loaded item.
		case R.id.merge_gridview_retry_button : 
			mLoding.setVisibility(View.VISIBLE);
			mRetry.setVisibility(View.GONE);
			mIsThread = true;
        	//엑티비티가 실행 되고 인터넷 접속이 안될경우를 대비해서 체크롤 한번 더한다.
        	if(mEffectList != null){
        		if(mEffectList.size() == 0){
        			new MergeEffectGridParser(mHandler,mDataCount, 0, mType);
        		}else{
        			//no를 넘기는 이유는 파라미터에 pageNo가 들어가는데 요것이 시작위치... 로 해석해야 함 실제 리스트 위치와는 다름.
        			new MergeEffectGridParser(mHandler,mDataCount, mEffectList.get(mEffectList.size()-1).getNo(),mType);
        		}
        	}
			break;
		case R.id.bt_at_main_bottom_1://갤러리에서 사진 선택
			// Each bottom button acts only when getADCCNT returns true.
			if(mAdcontroll.getADCCNT(this)){
				Intent photoPickerIntent = null;
				photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				// The picked image comes back to onActivityResult under request code 9998.
				startActivityForResult(photoPickerIntent, 9998); 
			}
			break;
		case R.id.bt_at_main_bottom_2://PPOM
			if(mAdcontroll.getADCCNT(this)){
				Intent ppom = new Intent(AtMergeEffectList.this,AtPpomList.class);
				 ppom.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 startActivity(ppom);
			}
			break;
		// This case has no break, but it only falls into default, which just breaks.
		case R.id.bt_at_main_bottom_3://PPOM
			if(mAdcontroll.getADCCNT(this)){
				// A logged-in user goes to PpomPpompy with the stored id and thumbnail, and anyone
				// else goes to the login screen.
				if(mPref.getCheckLogin()){
					Intent intent = new Intent(this,PpomPpompy.class);
					intent.putExtra("receive_id", mPref.getPpomID());
					intent.putExtra("pic_string", mPref.getPpomPpomIdThumbnail());
					intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					startActivity(intent);
				}else{
					Intent intent = new Intent(this,PpomLogin.class);
					intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					startActivity(intent);
				}
			}
		default:
			break;
		}
    	
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK are ignored for every request code.
        if(resultCode == RESULT_OK) { 
        	Uri mImageUri;
        	Cursor c;
        	
        	switch (requestCode) {
        	// Resolves the returned URI to a file path through a content resolver query before
        	// decoding it.
        	case 1 :
        		mImageCaptureUri = data.getData();
                c =getContentResolver().query(Uri.parse(mImageCaptureUri.toString()),null,null,null,null);
                 // A null cursor means the URI could not be queried, so only a toast is shown.
                 if(c == null){ Toast.makeText(getApplicationContext(), "기본 갤러리를 이용해주세요", Toast.LENGTH_SHORT).show();
                 }else{ String SourceFile = Util.firstFilePath(c);
                 Bitmap bm;
                 // Images over the size threshold are decoded at inSampleSize 4, which quarters
                 // each side. For example, 4000x3000 becomes 1000x750, one sixteenth of the
                 // pixels.
                 if(Util.isImage3mPixelOver(SourceFile)){
                     BitmapFactory.Options option = new BitmapFactory.Options();
                     option.inSampleSize = 4;
                     bm = BitmapFactory.decodeFile(SourceFile,option);
                 }else{
                     bm = BitmapFactory.decodeFile(SourceFile);
                 }
                 try{
                 // The bitmap goes to a fixed cache file, and PhotoEdit starts only after the
                 // write. If anything in the block throws, the stack trace is printed and no
                 // editor opens.
                 File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +"/welsafen/.nomedia/merge/detail/"+"/merge_cache.jpg");                 
                 Util.bitmapToFile(bm, file);
                 Intent i = new Intent(this, PhotoEdit.class);
                 i.setFlags(i.FLAG_ACTIVITY_CLEAR_TOP);             
                 startActivity(i);
                 }catch(Exception r){ 
                	 r.printStackTrace();
                 } 
                 }
        		break;
        	case 9998:
        		if (resultCode == RESULT_OK) { 
        			// Hands the picked image URI to FeatherActivity, and the edited result returns
        			// under request code 9999.
        			Intent newIntent = new Intent(this, FeatherActivity.class);
            		newIntent.setData(data.getData());
                    startActivityForResult(newIntent, 9999);
                 }
        		break;
        	case 9999 :
        		// The edited image is handled the same way as case 1: a query, a decode that is
        		// downsampled when large, a cache write, then PhotoEdit.
        		mImageUri = data.getData(); 
        		Log.e("devlog", "mImageUri="+mImageUri);
        		
        		mImageCaptureUri = data.getData();
               
                c =getContentResolver().query(Uri.parse(mImageCaptureUri.toString()),null,null,null,null);
                 if(c == null){ Toast.makeText(getApplicationContext(), "기본 갤러리를 이용해주세요", Toast.LENGTH_SHORT).show();
                 }else{ String SourceFile = Util.firstFilePath(c);
                 Bitmap bm;
                 if(Util.isImage3mPixelOver(SourceFile)){
                     BitmapFactory.Options option = new BitmapFactory.Options();
                     option.inSampleSize = 4;
                     bm = BitmapFactory.decodeFile(SourceFile,option);
                 }else{
                     bm = BitmapFactory.decodeFile(SourceFile);
                 }
                 try{
                 File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +"/welsafen/.nomedia/merge/detail/"+"/merge_cache.jpg");                 
                 Util.bitmapToFile(bm, file);
                 Intent i = new Intent(this, PhotoEdit.class);
                 i.setFlags(i.FLAG_ACTIVITY_CLEAR_TOP);             
                 startActivity(i);
                 }catch(Exception r){ 
                	 r.printStackTrace();
                 } 
                 }
        		break;
        	default:
        		break;
        	}
        }
    }
}
