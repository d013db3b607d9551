/*
 * A custom frame view that inflates its layout binding in every constructor and fills it from an
 * IntroductionDescriptionModel: the description text, a formatted file size, and optional delivery
 * start and end dates. Callers must pass a model through setIntroductionDetailModel before calling
 * updateView, because each update step reads that model without a null check. Each updateView call
 * rereads the current model.
 */
package com.ixvano.dmagazine.introduction;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.databinding.CustomViewIntroDescriptionBinding;

import java.util.Date;
import java.util.Locale;

import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.ResourceUtility;

import timber.log.Timber;

public class IntroDescriptionView extends FrameLayout {

    /**
     * Set only through setIntroductionDetailModel and read by the private update methods; it stays
     * null until that setter runs.
     */
    private IntroductionDescriptionModel mIntroductionDescriptionModel;
    /**
     * Created once in initialize, so it is never null after construction.
     */
    private CustomViewIntroDescriptionBinding mBinding;

    /**********************************************************
     * Public Interface
     */

    public interface Listener {

        void onDetailReadClick(View view, boolean isOpened);
    }

    /**********************************************************
     * Lifecycle
     */

    public IntroDescriptionView(Context context) {
        super(context);
        // Each constructor ends here, so the binding exists whichever constructor the framework or
        // newInstance uses.
        initialize(context);
    }

    public IntroDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public IntroDescriptionView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public static IntroDescriptionView newInstance(Context context) {
        return new IntroDescriptionView(context);
    }

    /**********************************************************
     * Components
     */

    private void initialize(Context context) {

        Timber.v("called.");

        final LayoutInflater inflater = LayoutInflater.from(context);
        // Passing true attaches the inflated layout as a child of this frame, so its views are
        // shown without a separate addView call.
        mBinding = CustomViewIntroDescriptionBinding.inflate(inflater, this, true);
    }

    @Override
    protected void onAttachedToWindow() {
        Timber.v("called.");
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        Timber.v("called.");
        super.onDetachedFromWindow();
    }

    /**********************************************************
     * Public Method
     */

    public void setIntroductionDetailModel(IntroductionDescriptionModel model) {
        mIntroductionDescriptionModel = model;
    }

    /**
     * Fills the text first, then the size and date rows; both steps dereference the model.
     */
    public void updateView() {
        Timber.v("start");
        updateText();
        updateFileSizeAndDate();
        Timber.v("end");
    }

    /**********************************************************
     * Private Method
     */

    private void updateText() {
        Timber.v("called.");
        mBinding.detailText.setText(mIntroductionDescriptionModel.getDescription());
        // Removes any line limit, so the whole description is shown.
        mBinding.detailText.setMaxLines(Integer.MAX_VALUE);

        // The table-of-contents title is only ever made visible here; for VIEWER_BOTTOM_SHEET its
        // visibility is left as it already was.
        if (mIntroductionDescriptionModel.getLayoutType() != LayoutType.VIEWER_BOTTOM_SHEET) {
            mBinding.tableOfContentTitle.setVisibility(View.VISIBLE);
        }
    }

    private void updateFileSizeAndDate() {
        Timber.v("called.");

        // ファイルサイズ
        {
            final String fileSizeString = getFileSizeString(mIntroductionDescriptionModel.getFileSize());

            // The format string comes from the context held by ContextUtility, not from this
            // view's own context.
            Context ctx = ContextUtility.getContext();
            final String text = ctx.getString(R.string.text_magazine_introduction_file_size, fileSizeString);
            mBinding.fileSizeText.setText(text);
        }

        // 配信開始日
        {
            final Date startDate = mIntroductionDescriptionModel.getStartDate();
            // GONE rather than INVISIBLE, so a missing date leaves no empty row; the end date
            // below follows the same rule.
            if (startDate == null) {
                mBinding.deliveryStartText.setVisibility(GONE);
            } else {
                mBinding.deliveryStartText.setVisibility(VISIBLE);
                final String startDateString = ResourceUtility.getString(R.string.text_magazine_introduction_delivery_start, startDate);
                mBinding.deliveryStartText.setText(startDateString);
            }
        }

        // 配信終了日
        {
            final Date endDate = mIntroductionDescriptionModel.getStopDate();
            if (endDate == null) {
                mBinding.deliveryEndText.setVisibility(GONE);
            } else {
                mBinding.deliveryEndText.setVisibility(VISIBLE);
                final String endDateString = ResourceUtility.getString(R.string.text_magazine_introduction_delivery_end, endDate);
                mBinding.deliveryEndText.setText(endDateString);
            }
        }
    }

    /**
     * Zero or negative sizes give "- ". Otherwise the value is divided by 1024 and shown with two
     * decimals, so 1536 becomes "1.50". Locale.US keeps the decimal separator a dot on every
     * device.
     */
    private String getFileSizeString(float fileSize) {
        if (fileSize <= 0) {
            return "- ";
        }
        float kbSize = fileSize / 1024f;
        return String.format(Locale.US, "%.2f", kbSize);
    }
}
