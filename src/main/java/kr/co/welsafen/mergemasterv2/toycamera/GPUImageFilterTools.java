/*
 * Maps a 0..100 seek-bar position onto one tunable parameter of a GPUImage filter.
 * FilterAdjuster's constructor uses an instanceof chain to pick an anonymous Adjuster that holds
 * the cast filter and calls one of its setters with range(p, start, end). Later adjust calls reuse
 * that choice on the same filter instance. A filter the chain does not list gets no Adjuster, so
 * canAdjust answers false and adjust does nothing.
 */
package kr.co.welsafen.mergemasterv2.toycamera;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSphereRefractionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Helpers for the toy camera's filters.
 */
public class GPUImageFilterTools {

    /**
     * Turns the seek bar's 0..100 into the one value of a filter that has one to set. A filter
     * with nothing to set (grayscale, invert, groups, fixed kernels...) has no adjuster, and
     * canAdjust answers false for it.
     */
    public static class FilterAdjuster {
        /**
         * Fixed at construction, and null when adjusterFor has no branch for the filter. Switching
         * to another filter needs a new FilterAdjuster.
         */
        private final Adjuster mAdjuster;

        public FilterAdjuster(final GPUImageFilter filter) {
            mAdjuster = adjusterFor(filter);
        }

        /**
         * Answers false exactly when adjusterFor returned null. A caller can use it to decide
         * whether a seek bar applies at all.
         */
        public boolean canAdjust() {
            return mAdjuster != null;
        }

        /**
         * progress is not clamped, and range extrapolates beyond its span: 120 on the brightness
         * span -1..1 gives 1.4. With no adjuster the call silently does nothing.
         */
        public void adjust(final int progress) {
            if (mAdjuster != null) {
                mAdjuster.adjust(progress);
            }
        }

        /**
         * Checks the runtime type in a fixed order and returns on the first match, so a subclass
         * of an earlier listed class takes that earlier branch. Each branch casts once into a
         * final local that its anonymous Adjuster captures, so every later adjust reaches that
         * same filter object.
         */
        private static Adjuster adjusterFor(final GPUImageFilter filter) {
            if (filter instanceof GPUImageBulgeDistortionFilter) {
                final GPUImageBulgeDistortionFilter f = (GPUImageBulgeDistortionFilter) filter;
                return new Adjuster() {
                    // The scale span is -1..1: progress 50 gives 0, and progress 25 gives -0.5.
                    void adjust(int p) { f.setScale(range(p, -1.0f, 1.0f)); }
                };
            } else if (filter instanceof GPUImageSwirlFilter) {
                final GPUImageSwirlFilter f = (GPUImageSwirlFilter) filter;
                return new Adjuster() {
                    // The angle span is 0..2, so progress 50 gives 1.0.
                    void adjust(int p) { f.setAngle(range(p, 0.0f, 2.0f)); }
                };
            } else if (filter instanceof GPUImageToonFilter) {
                final GPUImageToonFilter f = (GPUImageToonFilter) filter;
                return new Adjuster() {
                    void adjust(int p) { f.setThreshold(range(p, 0.0f, 1.0f)); }
                };
            } else if (filter instanceof GPUImageSmoothToonFilter) {
                final GPUImageSmoothToonFilter f = (GPUImageSmoothToonFilter) filter;
                return new Adjuster() {
                    void adjust(int p) { f.setThreshold(range(p, 0.0f, 1.0f)); }
                };
            } else if (filter instanceof GPUImageKuwaharaFilter) {
                final GPUImageKuwaharaFilter f = (GPUImageKuwaharaFilter) filter;
                return new Adjuster() {
                    // The radius is an int, so the float is rounded. Progress 50 gives 9*50/100+1
                    // = 5.5, which Math.round makes 6; progress 0 gives 1 and progress 100 gives
                    // 10.
                    void adjust(int p) { f.setRadius(Math.round(range(p, 1.0f, 10.0f))); }
                };
            } else if (filter instanceof GPUImageContrastFilter) {
                final GPUImageContrastFilter f = (GPUImageContrastFilter) filter;
                return new Adjuster() {
                    // The contrast span is 0..4, so 1.0 falls at progress 25 rather than at the
                    // middle.
                    void adjust(int p) { f.setContrast(range(p, 0.0f, 4.0f)); }
                };
            } else if (filter instanceof GPUImageGammaFilter) {
                final GPUImageGammaFilter f = (GPUImageGammaFilter) filter;
                return new Adjuster() {
                    // The gamma span is 0..3, so 1.0 lies near progress 33 (3*33/100 = 0.99).
                    void adjust(int p) { f.setGamma(range(p, 0.0f, 3.0f)); }
                };
            } else if (filter instanceof GPUImagePixelationFilter) {
                final GPUImagePixelationFilter f = (GPUImagePixelationFilter) filter;
                return new Adjuster() {
                    // The pixel size is passed as a float without rounding: progress 50 gives
                    // 99*50/100+1 = 50.5.
                    void adjust(int p) { f.setPixel(range(p, 1.0f, 100.0f)); }
                };
            } else if (filter instanceof GPUImageHueFilter) {
                final GPUImageHueFilter f = (GPUImageHueFilter) filter;
                return new Adjuster() {
                    // The hue is in degrees, so progress 25 gives 90.
                    void adjust(int p) { f.setHue(range(p, 0.0f, 360.0f)); }
                };
            } else if (filter instanceof GPUImageBrightnessFilter) {
                final GPUImageBrightnessFilter f = (GPUImageBrightnessFilter) filter;
                return new Adjuster() {
                    void adjust(int p) { f.setBrightness(range(p, -1.0f, 1.0f)); }
                };
            } else if (filter instanceof GPUImageSepiaToneFilter) {
                final GPUImageSepiaToneFilter f = (GPUImageSepiaToneFilter) filter;
                return new Adjuster() {
                    void adjust(int p) { f.setIntensity(range(p, 0.0f, 1.0f)); }
                };
            } else if (filter instanceof GPUImageSharpenFilter) {
                final GPUImageSharpenFilter f = (GPUImageSharpenFilter) filter;
                return new Adjuster() {
                    // The span -4..4 is symmetric: progress 50 gives 0 and progress 0 gives -4.
                    void adjust(int p) { f.setSharpness(range(p, -4.0f, 4.0f)); }
                };
            } else if (filter instanceof GPUImageSobelEdgeDetectionFilter) {
                final GPUImageSobelEdgeDetectionFilter f = (GPUImageSobelEdgeDetectionFilter) filter;
                return new Adjuster() {
                    // The line size span is 0..5, so progress 20 gives 1.0.
                    void adjust(int p) { f.setLineSize(range(p, 0.0f, 5.0f)); }
                };
            } else if (filter instanceof GPUImageEmbossFilter) {
                final GPUImageEmbossFilter f = (GPUImageEmbossFilter) filter;
                return new Adjuster() {
                    void adjust(int p) { f.setIntensity(range(p, 0.0f, 4.0f)); }
                };
            } else if (filter instanceof GPUImagePosterizeFilter) {
                final GPUImagePosterizeFilter f = (GPUImagePosterizeFilter) filter;
                return new Adjuster() {
                    // The level count is an int over 1..50. Progress 50 gives 49*50/100+1 = 25.5,
                    // which rounds to 26.
                    void adjust(int p) { f.setColorLevels(Math.round(range(p, 1.0f, 50.0f))); }
                };
            } else if (filter instanceof GPUImageSaturationFilter) {
                final GPUImageSaturationFilter f = (GPUImageSaturationFilter) filter;
                return new Adjuster() {
                    // The saturation span is 0..2, so 1.0 sits at progress 50.
                    void adjust(int p) { f.setSaturation(range(p, 0.0f, 2.0f)); }
                };
            } else if (filter instanceof GPUImageExposureFilter) {
                final GPUImageExposureFilter f = (GPUImageExposureFilter) filter;
                return new Adjuster() {
                    // The exposure span is -2..2, so progress 50 gives 0.
                    void adjust(int p) { f.setExposure(range(p, -2.0f, 2.0f)); }
                };
            } else if (filter instanceof GPUImageHighlightShadowFilter) {
                final GPUImageHighlightShadowFilter f = (GPUImageHighlightShadowFilter) filter;
                return new Adjuster() {
                    // Only the shadows setting is driven here. Highlights keep whatever value the
                    // filter already holds.
                    void adjust(int p) { f.setShadows(range(p, 0.0f, 1.0f)); }
                };
            } else if (filter instanceof GPUImageMonochromeFilter) {
                final GPUImageMonochromeFilter f = (GPUImageMonochromeFilter) filter;
                return new Adjuster() {
                    void adjust(int p) { f.setIntensity(range(p, 0.0f, 1.0f)); }
                };
            } else if (filter instanceof GPUImageOpacityFilter) {
                final GPUImageOpacityFilter f = (GPUImageOpacityFilter) filter;
                return new Adjuster() {
                    void adjust(int p) { f.setOpacity(range(p, 0.0f, 1.0f)); }
                };
            } else if (filter instanceof GPUImageRGBFilter) {
                final GPUImageRGBFilter f = (GPUImageRGBFilter) filter;
                return new Adjuster() {
                    // Only the red channel moves, over 0..2 with 1.0 at progress 50. Green and
                    // blue keep their current values.
                    void adjust(int p) { f.setRed(range(p, 0.0f, 2.0f)); }
                };
            } else if (filter instanceof GPUImageWhiteBalanceFilter) {
                final GPUImageWhiteBalanceFilter f = (GPUImageWhiteBalanceFilter) filter;
                return new Adjuster() {
                    // Progress 50 gives 6000*50/100+2000 = 5000.
                    void adjust(int p) { f.setTemperature(range(p, 2000.0f, 8000.0f)); }
                };
            } else if (filter instanceof GPUImageVignetteFilter) {
                final GPUImageVignetteFilter f = (GPUImageVignetteFilter) filter;
                return new Adjuster() {
                    // Only the vignette start moves, over 0..0.75, so progress 100 gives 0.75.
                    void adjust(int p) { f.setVignetteStart(range(p, 0.0f, 0.75f)); }
                };
            } else if (filter instanceof GPUImageLookupFilter) {
                final GPUImageLookupFilter f = (GPUImageLookupFilter) filter;
                return new Adjuster() {
                    void adjust(int p) { f.setIntensity(range(p, 0.0f, 1.0f)); }
                };
            } else if (filter instanceof GPUImageGaussianBlurFilter) {
                final GPUImageGaussianBlurFilter f = (GPUImageGaussianBlurFilter) filter;
                return new Adjuster() {
                    void adjust(int p) { f.setBlurSize(range(p, 0.0f, 2.0f)); }
                };
            } else if (filter instanceof GPUImageCrosshatchFilter) {
                final GPUImageCrosshatchFilter f = (GPUImageCrosshatchFilter) filter;
                return new Adjuster() {
                    // The spacing span is narrow: progress 50 gives 0.05*0.5+0.01 = 0.035.
                    void adjust(int p) { f.setCrossHatchSpacing(range(p, 0.01f, 0.06f)); }
                };
            } else if (filter instanceof GPUImageBoxBlurFilter) {
                final GPUImageBoxBlurFilter f = (GPUImageBoxBlurFilter) filter;
                return new Adjuster() {
                    void adjust(int p) { f.setBlurSize(range(p, 0.0f, 2.0f)); }
                };
            } else if (filter instanceof GPUImageGlassSphereFilter) {
                final GPUImageGlassSphereFilter f = (GPUImageGlassSphereFilter) filter;
                return new Adjuster() {
                    // Only the radius moves, over 0..1. The filter's other parameters keep their
                    // current values.
                    void adjust(int p) { f.setRadius(range(p, 0.0f, 1.0f)); }
                };
            } else if (filter instanceof GPUImageSphereRefractionFilter) {
                final GPUImageSphereRefractionFilter f = (GPUImageSphereRefractionFilter) filter;
                return new Adjuster() {
                    void adjust(int p) { f.setRadius(range(p, 0.0f, 1.0f)); }
                };
            }
            // Reached for any filter not matched above, including null, because instanceof is
            // false for null.
            return null;
        }

        /**
         * Maps 0..100 linearly onto start..end. For example, 50 on -1..1 gives 0.
         */
        private static float range(final int percentage, final float start, final float end) {
            // end - start is a float, so the product is a float and nothing is cut by integer
            // division. For example, progress 33 on 0..3 gives 99/100 = 0.99.
            return (end - start) * percentage / 100.0f + start;
        }

        /**
         * Each FilterAdjuster holds one Adjuster. Each anonymous subclass closes over its own cast
         * filter, which is why adjust takes no filter argument.
         */
        private abstract static class Adjuster {
            abstract void adjust(int percentage);
        }
    }
}
