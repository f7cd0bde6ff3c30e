/*
 * Lets the user pick one image from the system picker, preview it in a GPUImageView and apply one
 * of 42 GPU filters from a horizontal strip of buttons. onCreate builds the strip and immediately
 * launches the picker. onActivityResult then loads the chosen image, or closes the screen on
 * cancel. A strip button's index is turned into a filter by createFilterForType and installed by
 * switchFilterTo, which also builds the FilterAdjuster that the SeekBar drives through
 * onProgressChanged. The choose and save buttons act only when AdControll.getADCCNT returns true,
 * and saving reports back through onPictureSaved.
 */
package kr.co.welsafen.mergemasterv2.toycamera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3ConvolutionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCGAColorspaceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDilationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDirectionalSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLaplacianFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNonMaximumSuppressionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBDilationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSphereRefractionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWeakPixelInclusionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

import kr.co.welsafen.mergemasterv2.R;
import kr.co.welsafen.mergemasterv2.common.AdControll;
import kr.co.welsafen.mergemasterv2.toycamera.GPUImageFilterTools;

/**
 * Acts as its own listener for the SeekBar, the choose and save buttons and save completion, so
 * every UI callback works on the same fields below.
 */
public class ActivityGallery extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, GPUImageView.OnPictureSavedListener {

    /**
     * Request code matched in onActivityResult to recognize the result of the picker started at
     * the end of onCreate.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    /**
     * Filter currently installed on the view; null until the first strip button is tapped, and
     * compared by class in switchFilterTo.
     */
    private GPUImageFilter mFilter;
    /**
     * Strip of filter buttons; the choose button shows it and picking a filter hides it again.
     */
    private HorizontalScrollView mHori;
    private LinearLayout mHoriLinear;
    /**
     * Wraps mFilter so SeekBar progress maps onto that filter's parameter; rebuilt each time
     * mFilter is replaced.
     */
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    private GPUImageView mGPUImageView;
    AdControll mAdControll;
    /**
     * Captions for the strip, index-aligned with mFileterPic and with the case numbers in
     * createFilterForType: entry i labels the button whose tag i selects case i. All three must
     * change together; each holds 42 entries.
     */
    private String[] mFileterName = {"돋보기왜곡", "소용돌이왜곡", "만화", "부드러운만화",
            "스케치", "수묵화", "대비", "감마", "반전", "모자이크", "색조", "밝기", "흑백",
            "세피아", "샤픈", "외곽선", "3x3CONVOLUTION", "엠보씽", "포스터",
            "필터그룹", "색포화도", "노출", "하이라이트쉐도우", "모노크롬", "불투명",
            "RGB", "화이트발런스", "비네트", "톤커브", "아마토카", "가우시안블러",
            "크로스햇치", "박스블러", "CGA", "딜레이션", "RGB딜레이션", "유리공", "라플라시안",
            "논맥시멈서프레션", "원형굴절", "윅픽셀인클루젼", "적외선"};
    /**
     * Preview images for the strip, in the same order as the captions and cases, e.g. index 27 is
     * the vignette picture, caption and filter.
     */
    private int[] mFileterPic = {R.drawable.bulgedistortion, R.drawable.swirl, R.drawable.toon,
            R.drawable.smoothtoon, R.drawable.sketch, R.drawable.kuwahara, R.drawable.contrast,
            R.drawable.gamma, R.drawable.invert, R.drawable.pixelation, R.drawable.hue,
            R.drawable.brightness, R.drawable.gray, R.drawable.sepia, R.drawable.shappen,
            R.drawable.sobel, R.drawable.txtconvolution, R.drawable.emboss, R.drawable.poster,
            R.drawable.filtergroup, R.drawable.saturation, R.drawable.exposure,
            R.drawable.highlightshadow, R.drawable.monochrome, R.drawable.opacity, R.drawable.rgb,
            R.drawable.whitebalance, R.drawable.vignette, R.drawable.tonecurve, R.drawable.amatorka,
            R.drawable.gaussian, R.drawable.crosshatch, R.drawable.boxblur, R.drawable.cga,
            R.drawable.dilation, R.drawable.rgbdilation, R.drawable.glasssphere,
            R.drawable.laplacian, R.drawable.nonmaximumsuppession, R.drawable.sphererepration,
            R.drawable.weakpixelinclusion, R.drawable.falsecolor};

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toycam_activity_gallery);
        /* ADChecking */
        mAdControll = new AdControll(this, 0);
        // The same SeekBar is looked up again in switchFilterTo to show or hide it depending on
        // whether the new filter can be adjusted.
        View seekBar = findViewById(R.id.seekBar);
        ((SeekBar) seekBar).setOnSeekBarChangeListener(this);
        findViewById(R.id.button_choose_filter).setOnClickListener(this);
        findViewById(R.id.button_save).setOnClickListener(this);
        mHori = (HorizontalScrollView) findViewById(R.id.hori);
        mHoriLinear = (LinearLayout) findViewById(R.id.horilinear);
        mGPUImageView = (GPUImageView) findViewById(R.id.gpuimage);
        // one button with a caption per filter
        for (int i = 0; i < 42; i++) {
            // Each cell stacks the image button above its caption on a white background.
            LinearLayout Line = new LinearLayout(this);
            Line.setOrientation(LinearLayout.VERTICAL);
            Line.setBackgroundColor(Color.WHITE);
            ImageButton b = new ImageButton(this);
            TextView t = new TextView(this);
            // 텍스트 설정
            t.setText(mFileterName[i]);
            t.setTextSize(8);
            t.setGravity(Gravity.CENTER);
            // The index is stored as a boxed Integer tag so the shared click handler below can
            // recover which filter was tapped.
            b.setTag(i);
            b.setImageResource(mFileterPic[i]);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a fresh filter for the tapped index and installs it, re-renders so
                    // the preview updates, then hides the strip so the image is visible again.
                    switchFilterTo(createFilterForType(ActivityGallery.this, (Integer) v.getTag()));
                    mGPUImageView.requestRender();
                    mHori.setVisibility(View.GONE);
                }
            });
            Line.addView(b);
            Line.addView(t);
            mHoriLinear.addView(Line);
        }
        // The picker is launched on every creation, so the screen always starts by asking for an
        // image; the result arrives in onActivityResult.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onDestroy() {
        // Releases the ad control before the activity is torn down; skipped if the field was never
        // assigned.
        if (mAdControll != null) {
            mAdControll.destory();
        }
        System.gc();
        super.onDestroy();
    }

    /**
     * Maps a strip index from 0 to 41 to a new filter instance with preset parameters; any other
     * index throws IllegalStateException, so the method never returns null. Each call makes a new
     * object, so cases 28 and 29 reread their raw curve file or bitmap every time they are chosen.
     */
    private static GPUImageFilter createFilterForType(final Context context, final int type) {
        GPUImageFilter return_f = null;
        switch (type) {
            case 0:
                return_f = new GPUImageBulgeDistortionFilter();
                break;
            case 1:
                return_f = new GPUImageSwirlFilter();
                break;
            case 2:
                return_f = new GPUImageToonFilter();
                break;
            case 3:
                return_f = new GPUImageSmoothToonFilter();
                break;
            case 4:
                return_f = new GPUImageSketchFilter();
                break;
            case 5:
                return_f = new GPUImageKuwaharaFilter();
                break;
            case 6:
                // Fixed starting values make the first render show a visible effect before the
                // SeekBar is moved, e.g. contrast 2.0 rather than the neutral 1.0.
                return_f = new GPUImageContrastFilter(2.0f);
                break;
            case 7:
                return_f = new GPUImageGammaFilter(2.0f);
                break;
            case 8:
                return_f = new GPUImageColorInvertFilter();
                break;
            case 9:
                return_f = new GPUImagePixelationFilter();
                break;
            case 10:
                return_f = new GPUImageHueFilter(90.0f);
                break;
            case 11:
                return_f = new GPUImageBrightnessFilter(1.5f);
                break;
            case 12:
                return_f = new GPUImageGrayscaleFilter();
                break;
            case 13:
                return_f = new GPUImageSepiaToneFilter();
                break;
            case 14:
                return_f = new GPUImageSharpenFilter();
                ((GPUImageSharpenFilter) return_f).setSharpness(2.0f);
                break;
            case 15:
                return_f = new GPUImageSobelEdgeDetectionFilter();
                break;
            case 16:
                return_f = new GPUImage3x3ConvolutionFilter();
                // Row-major 3x3 kernel: right column minus left column, doubled in the middle row.
                // A flat region sums to 0 and renders dark, while a left-to-right brightness step
                // gives a strong response.
                final float[] array = {-1.0f, 0.0f, 1.0f, -2.0f, 0.0f, 2.0f, -1.0f, 0.0f, 1.0f};
                ((GPUImage3x3ConvolutionFilter) return_f).setConvolutionKernel(array);
                break;
            case 17:
                return_f = new GPUImageEmbossFilter();
                break;
            case 18:
                return_f = new GPUImagePosterizeFilter();
                break;
            case 19:
                // Group members run in list order: contrast first, then directional edge
                // detection, then grayscale on the edge result.
                final List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
                filters.add(new GPUImageContrastFilter());
                filters.add(new GPUImageDirectionalSobelEdgeDetectionFilter());
                filters.add(new GPUImageGrayscaleFilter());
                return_f = new GPUImageFilterGroup(filters);
                break;
            case 20:
                return_f = new GPUImageSaturationFilter(1.0f);
                break;
            case 21:
                return_f = new GPUImageExposureFilter(0.0f);
                break;
            case 22:
                return_f = new GPUImageHighlightShadowFilter(0.0f, 1.0f);
                break;
            case 23:
                return_f = new GPUImageMonochromeFilter(1.0f, new float[]{0.6f, 0.45f, 0.3f, 1.0f});
                break;
            case 24:
                return_f = new GPUImageOpacityFilter(1.0f);
                break;
            case 25:
                return_f = new GPUImageRGBFilter(1.0f, 1.0f, 1.0f);
                break;
            case 26:
                return_f = new GPUImageWhiteBalanceFilter(5000.0f, 0.0f);
                break;
            case 27:
                // Center is in normalized coordinates, so 0.5, 0.5 is the middle of the image; the
                // black vignette begins at 0.3 and reaches full strength at 0.75.
                final PointF centerPoint = new PointF();
                centerPoint.x = 0.5f;
                centerPoint.y = 0.5f;
                return_f = new GPUImageVignetteFilter(centerPoint,
                        new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);
                break;
            case 28:
                return_f = new GPUImageToneCurveFilter();
                ((GPUImageToneCurveFilter) return_f)
                        .setFromCurveFileInputStream(context.getResources().openRawResource(
                                R.raw.tone_cuver_sample));
                break;
            case 29:
                return_f = new GPUImageLookupFilter();
                ((GPUImageLookupFilter) return_f).setBitmap(BitmapFactory.decodeResource(
                        context.getResources(), R.drawable.lookup_amatorka));
                break;
            case 30:
                return_f = new GPUImageGaussianBlurFilter();
                break;
            case 31:
                return_f = new GPUImageCrosshatchFilter();
                break;
            case 32:
                return_f = new GPUImageBoxBlurFilter();
                break;
            case 33:
                return_f = new GPUImageCGAColorspaceFilter();
                break;
            case 34:
                return_f = new GPUImageDilationFilter();
                break;
            case 35:
                return_f = new GPUImageRGBDilationFilter();
                break;
            case 36:
                return_f = new GPUImageGlassSphereFilter();
                break;
            case 37:
                return_f = new GPUImageLaplacianFilter();
                break;
            case 38:
                return_f = new GPUImageNonMaximumSuppressionFilter();
                break;
            case 39:
                return_f = new GPUImageSphereRefractionFilter();
                break;
            case 40:
                return_f = new GPUImageWeakPixelInclusionFilter();
                break;
            case 41:
                return_f = new GPUImageFalseColorFilter();
                break;
            // Reached only when an index has no case, e.g. if the strip loop bound grows without a
            // matching case.
            default:
                throw new IllegalStateException("No filter of that type!");
        }

        return return_f;

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only the picker's request code is handled here; any other request code goes to the
        // superclass.
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                // A cancelled or failed pick closes the screen, since there is no image to filter.
                if (resultCode == RESULT_OK) {
                    handleImage(data.getData());
                } else {
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(final View v) {
        // Both buttons are gated on getADCCNT returning true; when it returns false the tap does
        // nothing here.
        switch (v.getId()) {
            case R.id.button_choose_filter:
                if (mAdControll.getADCCNT(this)) {
                    mHori.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.button_save:
                if (mAdControll.getADCCNT(this)) {
                    // This toast appears right after saveImage is called, separately from the
                    // later onPictureSaved toast that reports the stored Uri.
                    saveImage();
                    Toast.makeText(this, "sd카드의 토이카메라 폴더에 저장하였습니다.", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPictureSaved(final Uri uri) {
        // Called by GPUImageView when saveToPictures completes, because saveImage passes this
        // activity as the listener.
        Toast.makeText(this, "Saved: " + uri.toString(), Toast.LENGTH_SHORT).show();
    }

    private void saveImage() {
        // A millisecond timestamp keeps successive saves distinct, e.g. a save at 1234567 ms
        // yields 1234567.jpg in the album folder passed below.
        final String fileName = System.currentTimeMillis() + ".jpg";
        mGPUImageView.saveToPictures("토이카메라", fileName, this);
    }

    private void switchFilterTo(final GPUImageFilter filter) {
        // Replaces the filter only when none is set yet or the new one has a different class.
        // Tapping the same strip button again keeps the current instance and its SeekBar
        // adjustment, e.g. Sepia then Sepia leaves the first Sepia filter active.
        if (mFilter == null
                || (filter != null && !mFilter.getClass().equals(filter.getClass()))) {
            mFilter = filter;
            mGPUImageView.setFilter(mFilter);
            // A new adjuster is built so the SeekBar drives the new filter; the bar is hidden for
            // filters the adjuster cannot tune.
            mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);
            findViewById(R.id.seekBar).setVisibility(
                    mFilterAdjuster.canAdjust() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress,
                                  final boolean fromUser) {
        // Before any filter is chosen there is no adjuster, so progress changes only trigger a
        // re-render.
        if (mFilterAdjuster != null) {
            mFilterAdjuster.adjust(progress);
        }
        mGPUImageView.requestRender();
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {

    }

    private void handleImage(final Uri selectedImage) {
        // Loads the picked image into the view; the current filter, if any, is applied on the next
        // render.
        mGPUImageView.setImage(selectedImage);
    }
}
