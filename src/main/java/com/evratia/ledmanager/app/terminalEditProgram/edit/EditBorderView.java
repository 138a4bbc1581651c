/*
 * Draws and drives the editable frame of one program region on a page: a border, edge indicators,
 * region text, a size label and snap guides, with touch dragging of the whole frame or of single
 * edges. The frame lives in view units inside a CropHelper, while realTimeRegionRect mirrors it in
 * region units, converted with rate and rounded. That rect is posted over EventBus on every draw,
 * along with relayout, video resize and text-change events where they apply. While dragging,
 * snapToGuides measures the moving edges against the edges and centers of the other regions and of
 * the page bounds, locks a BaseLine when one is within 10 px, and nudges the frame onto it with a
 * short vibration. setEditInfo, setMaxAbsBounds, setRate, setEditImageView and setActivity must be
 * called before the view is laid out, drawn and touched, since onSizeChanged, onDraw and
 * onTouchEvent read what they set without checks; setNeedUpdateObj(true) makes the next draw
 * rebuild the CropHelper.
 */
package com.evratia.ledmanager.app.terminalEditProgram.edit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.app.AdvancedActivity;
import com.evratia.ledmanager.app.model.BaseLine;
import com.evratia.ledmanager.app.model.EditSingleLineTextItem;
import com.evratia.ledmanager.app.model.OperateVideoInfo;
import com.evratia.ledmanager.app.model.PostEditBorderRectF;
import com.evratia.ledmanager.app.model.ReLayoutRegionViewNotify;
import com.evratia.ledmanager.app.model.TextItemContentChangedNotify;
import com.evratia.ledmanager.app.terminalEditProgram.PageView;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson;
import com.evratia.ledmanager.app.terminalEditProgram.RegionView;
import com.evratia.ledmanager.app.terminalEditProgram.itemviews.ItemEditText;
import com.evratia.ledmanager.app.terminalEditProgram.itemviews.ItemVideoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EditBorderView extends View {
    private static final String TAG = EditBorderView.class.getSimpleName();
    /**
     * Set on ACTION_DOWN when this press comes within 600 ms and 20 px of the previous one inside
     * the frame; cleared when a drag step is processed and when a drag ends on ACTION_UP.
     */
    boolean quickTap;
    /**
     * Largest frame allowed, in view units; copied into targetRect when the CropHelper is built
     * and used by resetToMaxBounds.
     */
    private RectF maxAbsBounds;
    /**
     * Region-unit rect from before the latest update, which notifyPageIfResized compares against
     * to detect reaching or leaving the full page size; null until resetRealTimeRect first runs.
     */
    private Rect previousRect;
    /**
     * Copy of maxAbsBounds handed to CropHelper; the same instance is appended to snapRects so the
     * page edges act as snap targets, and onDraw compares guide targets with it by reference to
     * leave out labels for page-edge snaps.
     */
    private RectF targetRect = new RectF();
    /**
     * Current frame in view units, passed to cropHelper.updateRect at the start of each draw and
     * then drawn and measured against by the snap methods.
     */
    private RectF cropRect = new RectF();
    private EditImageView editImageView;
    private Paint borderPaint = new Paint();
    private Context context;
    private CropHelper cropHelper = null;
    private GuideLines.Guide horizontalGuides = new GuideLines.Guide();
    private GuideLines.Guide verticalGuides = new GuideLines.Guide();
    private boolean edgeHit = false;
    private Matrix cropMatrix = null;
    private int cropIndicatorSize;
    private Drawable cropDrawable;
    private float lastTouchX = 0;
    private float lastTouchY = 0;
    /**
     * Defaults replaced in setup by the crop_min_side and crop_touch_tolerance dimensions;
     * touchTolerance also widens the touchable area around the frame in isOutsideAbsRect.
     */
    private int minSide = 90;
    private int touchTolerance = 40;
    private boolean needUpdateObj;
    private RegionView regionView;
    /**
     * savedRect (view units) and savedRegionRect (region units) are filled by setEditInfo and
     * resetToMaxBounds so restoreSavedRects can undo a maximize.
     */
    private RectF savedRect = new RectF();
    /**
     * View units per region unit: regionToRectF multiplies by it and updateRealTimeRectFrom
     * divides by it.
     */
    private float rate = 1.0F;
    private Rect savedRegionRect = new Rect();
    /**
     * Frame in region units as currently shown; getRealTimeRegionRect returns this instance
     * itself.
     */
    private Rect realTimeRegionRect;
    /**
     * Down position in view pixels, truncated to int; ACTION_UP compares it with the up point and
     * the last move point to tell taps from drags.
     */
    private int touchX = 0;
    private int touchY = 0;
    private boolean touchedOutside = false;
    /**
     * Finger position at the moment a line locked; Float.MIN_VALUE, the smallest positive float,
     * marks no lock and is restored by unlockLine.
     */
    private float lockedX = Float.MIN_VALUE;
    private float lockedY = Float.MIN_VALUE;
    private List<ProgramForGson.Region> regions = new ArrayList<>();
    /**
     * Snap targets in view units, rebuilt on each ACTION_DOWN by refreshRegionLines.
     */
    private List<RectF> snapRects = new ArrayList<>();
    private BaseLine horizontalLine = new BaseLine(BaseLine.HORIZONTAL, getResources().getDimension(R.dimen.baseline_stroke_width)); // 水平基准线
    private BaseLine verticalLine = new BaseLine(BaseLine.VERTICAL, getResources().getDimension(R.dimen.baseline_stroke_width)); // 垂直基准线
    private Vibrator vibrator;
    private boolean showGuides = false;
    private TouchPoint touchTracker;
    private AdvancedActivity activity;
    private ProgramForGson.Region region;
    private int downRawX;
    private int downRawY;
    /**
     * Time of the last ACTION_DOWN; used for the quick-tap window, the 100 ms move delay and the
     * 800 ms tap-to-edit window.
     */
    private long lastTouchTime;
    private Mode mode = Mode.NONE;

    public EditBorderView(Context context) {
        super(context);
        setup(context);
    }


    /**
     * Rotates the low width bits of value left by count positions, wrapping the top bit around,
     * and keeps all higher bits; (mask ^ -1) is the complement of mask. With width 4, value 1 and
     * count 1: 1 >> 3 is 0 and (1 << 1) & 15 is 2, so the result is 2; value 8 gives 1, closing
     * the cycle 1, 2, 4, 8. A count that is a multiple of width returns value unchanged.
     */
    private int rotateBits(int value, int count, int width) {
        int mask = (1 << width) - 1;
        int low = value & mask;
        int shift = count % width;
        return (low >> (width - shift)) | ((mask & (low << shift)) | ((mask ^ -1) & value));
    }

    /**
     * Turns a four-bit edge mask by the quarter turns that RectPoints.toRightAngle reports for
     * angle: one step for 90, two for 180, three for 270; any other result leaves the bits as they
     * are.
     */
    private int rotateByAngle(int bits, float angle) {
        int rightAngle = RectPoints.toRightAngle(angle);
        if (rightAngle == 90) {
            bits = rotateBits(bits, 1, 4);
        } else if (rightAngle == 180) {
            bits = rotateBits(bits, 2, 4);
        } else if (rightAngle == 270) {
            bits = rotateBits(bits, 3, 4);
        }
        return bits;
    }

    /**
     * Region values are decimal strings, scaled by rate into view units. A non-numeric value
     * throws NumberFormatException. For example, x "10" and width "100" at rate 0.5 give left 5
     * and right 55. A null rect gives an empty rect at (1, 1).
     */
    private RectF regionToRectF(ProgramForGson.RegionRect regionRect) {
        if (regionRect == null) return new RectF(1, 1, 1, 1);
        else return new RectF(rate * Integer.parseInt(regionRect.x),
                rate * Integer.parseInt(regionRect.y),
                rate * (Integer.parseInt(regionRect.x) + Integer.parseInt(regionRect.width)),
                rate * (Integer.parseInt(regionRect.y) + Integer.parseInt(regionRect.height)));
    }

    /**
     * Handles one drag step: measures every snap target against the dragged edges, then moves the
     * frame through cropHelper.moveBy by the raw drag, by the snap offset, or by the finger's
     * distance from the lock point. A snap applies only while a line's minimum distance is under
     * 10 px and its offset points the same way as the drag on that axis.
     */
    private void snapToGuides(float touchX, float touchY, float dragDeltaX, float dragDeltaY) {

        // Resetting first means only candidates measured in this step compete for each line.
        horizontalLine.resetMinDistance();
        verticalLine.resetMinDistance();

        for (RectF tempRectF : snapRects) {

            // edge mask bits: 1 left, 2 top, 4 right, 8 bottom; 16 moves the whole rect
            switch (cropHelper.getEdgeMask()) {
                case 2:
                    snapToTopEdge(tempRectF);
                    break;
                case 8:
                    snapToBottomEdge(tempRectF);
                    break;
                case 1:
                    snapToVerticalEdges(tempRectF);
                    break;
                case 4:
                    snapToRightEdge(tempRectF);
                    break;
                case 3:
                    snapToTopEdge(tempRectF);
                    snapToVerticalEdges(tempRectF);
                    break;
                case 6:
                    snapToTopEdge(tempRectF);
                    snapToRightEdge(tempRectF);
                    break;
                case 12:
                    snapToBottomEdge(tempRectF);
                    snapToRightEdge(tempRectF);
                    break;
                case 9:
                    snapToBottomEdge(tempRectF);
                    snapToVerticalEdges(tempRectF);
                    break;
                // A whole-frame move tests the frame's left, center and right against the vertical
                // line and its top, center and bottom against the horizontal line; masks not
                // listed, such as 0, test nothing.
                case CropHelper.MOVE:
                    snapToVerticalEdges(tempRectF);
                    snapToCenterX(tempRectF);
                    snapToRightEdge(tempRectF);
                    snapToTopEdge(tempRectF);
                    snapToCenterY(tempRectF);
                    snapToBottomEdge(tempRectF);
                    break;
            }

        }

        // The vertical line governs x and the horizontal line governs y, hence the crossed names.
        float changeHorizontalValue = verticalLine.getChangeValue() - verticalLine.getSourceValue();
        float changeVerticalValue = horizontalLine.getChangeValue() - horizontalLine.getSourceValue();
        // Both axes snap together only when both lines are within 10 px and both offsets agree in
        // sign with the drag; otherwise the single-axis branches are tried, horizontal first.
        if (horizontalLine.getMinDistance() < 10 && verticalLine.getMinDistance() < 10 && haveSameSign(dragDeltaX, changeHorizontalValue) && haveSameSign(dragDeltaY, changeVerticalValue)) {

            // 水平和垂直
            horizontalLine.setProperties(targetRect);
            verticalLine.setProperties(targetRect);

            // Once both lines hold, the frame stays pinned until the finger travels more than 10
            // px from the lock point on an axis, which releases that axis and moves by the
            // finger's total offset from the lock point.
            if (horizontalLine.isLock() && verticalLine.isLock()) {
                // both horizontal and vertical are locked
                if (Math.abs(touchY - lockedY) > 10 && Math.abs(touchX - lockedX) > 10) {
                    // 拖动x，y偏移量
                    cropHelper.moveBy(touchX - lockedX, touchY - lockedY);
                    unlockLine(horizontalLine);
                    unlockLine(verticalLine);
                }
                // 如果y方向偏移过多，则取消lockline
                else if (Math.abs(touchY - lockedY) > 10) {
                    // 用改变的x值，拖动y方向的偏移量
                    cropHelper.moveBy(changeHorizontalValue, touchY - lockedY);
                    unlockLine(horizontalLine);
                }
                // 如果x方向偏移过多，则取消lockline
                else if (Math.abs(touchX - lockedX) > 10) {
                    cropHelper.moveBy(touchX - lockedX, changeVerticalValue);
                    unlockLine(verticalLine);
                }
                // 默认绝对水平和垂直重叠，改变x轴的值
                else if (horizontalLine.isLock()) {
                    cropHelper.moveBy(changeHorizontalValue, 0);
                }
                // 改变y轴的值
                else if (verticalLine.isLock()) {
                    cropHelper.moveBy(0, changeVerticalValue);
                }
                // 如果水平和垂直都不锁定
                else {
                    horizontalLine.resetMinDistance();
                    verticalLine.resetMinDistance();
                    // 拖动x，y偏移量
                    cropHelper.moveBy(changeHorizontalValue, changeVerticalValue);
                    unlockLine(horizontalLine);
                    unlockLine(verticalLine);
                }
            } else {
                // not both locked yet, so we lock them both
                cropHelper.moveBy(changeHorizontalValue, changeVerticalValue);
                horizontalLine.lock();
                verticalLine.lock();
                // A 2 ms vibration marks the snap when the device has a vibrator.
                if (vibrator.hasVibrator()) {
                    vibrator.vibrate(2);
                }
                // The finger position at locking is what later steps measure the 10 px release
                // distance from.
                lockedX = touchX;
                lockedY = touchY;
            }
        } else if (horizontalLine.getMinDistance() < 10 && haveSameSign(dragDeltaY, changeVerticalValue)) {
            // 水平
            horizontalLine.setProperties(targetRect);
            // First contact with a horizontal guide: x follows the drag while y jumps by the snap
            // offset, then the line locks at the current finger y.
            if (!horizontalLine.isLock()) {
                //打开一定范围内的限制移动，改变y轴的值
                cropHelper.moveBy(dragDeltaX, changeVerticalValue);
                horizontalLine.lock();
                if (vibrator.hasVibrator()) {
                    vibrator.vibrate(2);
                }
                lockedY = touchY;
            } else if (Math.abs(touchY - lockedY) > 10) {
                // 用x轴的拖动值改变，用y轴的拖动值去限制解锁
                cropHelper.moveBy(dragDeltaX, touchY - lockedY);
                unlockLine(horizontalLine);
            } else {
                // 只对x轴进行移动
                cropHelper.moveBy(dragDeltaX, 0);
            }

        } else if (verticalLine.getMinDistance() < 10 && haveSameSign(dragDeltaX, changeHorizontalValue)) {
            // 垂直
            verticalLine.setProperties(targetRect);
            // Mirror of the horizontal case: y follows the drag, x jumps by the snap offset and
            // the lock records the finger x.
            if (!verticalLine.isLock()) {
                cropHelper.moveBy(changeHorizontalValue, dragDeltaY);
                verticalLine.lock();
                if (vibrator.hasVibrator()) {
                    vibrator.vibrate(2);
                }
                lockedX = touchX;
            } else if (Math.abs(touchX - lockedX) > 10) {
                // 用y轴的偏移值改变，用x轴的偏移值去限制解锁
                cropHelper.moveBy(touchX - lockedX, dragDeltaY);
                unlockLine(verticalLine);
            } else {
                // 只对y轴进行移动
                cropHelper.moveBy(0, dragDeltaY);
            }

        } else {
            // 水平和垂直都不吸附，或者目前指向的方向要解锁

            verticalLine.resetMinDistance();
            horizontalLine.resetMinDistance();

            cropHelper.moveBy(dragDeltaX, dragDeltaY);

            unlockLine(horizontalLine);
            unlockLine(verticalLine);
        }
    }

    /**
     * Builds the CropHelper on the first draw, or rebuilds it after setNeedUpdateObj(true), with
     * maxAbsBounds as the limit and the region bound scaled by rate as the starting frame;
     * initBounds takes the canvas size, so this has to run where a canvas is at hand. Clearing
     * needUpdateObj keeps later draws from resetting a frame the user has moved, and
     * resetRealTimeRect resyncs the region-unit rect from region.bound.
     */
    private void ensureCropHelper(Canvas canvas) {

        if (cropHelper == null || needUpdateObj) {
            targetRect.set(maxAbsBounds);

            if (cropHelper == null) {
                cropHelper = new CropHelper(targetRect, regionToRectF(region == null ? null : region.bound), 0);
            } else {
                cropHelper.reset(targetRect, regionToRectF(region == null ? null : region.bound), 0);
            }

            cropHelper.initBounds(minSide, touchTolerance, canvas.getWidth(), canvas.getHeight());

            needUpdateObj = false;
            resetRealTimeRect();
        }

    }

    /**
     * Replaces the region-unit rect wholesale, keeping the old value in previousRect so
     * notifyPageIfResized can see whether the change reached or left the full page size;
     * resetRealTimeRect must have created both rects first.
     */
    private void updateRealTimeRect(Rect rect) {
        previousRect.set(realTimeRegionRect);
        realTimeRegionRect.set(rect);
        notifyPageIfResized();
    }

    /**
     * Offers the vertical line four targets for the frame's left edge: the target's left, center
     * and right, and the point that would center the frame on the target, found by mirroring the
     * frame's right edge across the target's center. Each is taken only within 10 px and no
     * farther than the best so far; with <= a later equal candidate wins. Example: target center
     * 100 and frame right 150 give 50; a frame left at 55 is 5 px away, so the line records 50 and
     * setBaseLineValue receives 100.
     */
    private void snapToVerticalEdges(RectF staticCropRect) {
        // 与水平guide的左边对齐
        if (Math.abs(staticCropRect.left - cropRect.left) < 10 && Math.abs(staticCropRect.left - cropRect.left) <= verticalLine.getMinDistance()) {
            verticalLine.setValue(staticCropRect.left, cropRect.left, staticCropRect);
        }
        // 水平guide的中心与checktag框的左边对齐
        if (Math.abs(staticCropRect.centerX() - cropRect.left) < 10 && Math.abs(staticCropRect.centerX() - cropRect.left) <= verticalLine.getMinDistance()) {
            verticalLine.setValue(staticCropRect.centerX(), cropRect.left, staticCropRect);
        }
        // staticCropRect的右边与checktag框的左边对齐
        if (Math.abs(staticCropRect.right - cropRect.left) < 10 && Math.abs(staticCropRect.right - cropRect.left) <= verticalLine.getMinDistance()) {
            verticalLine.setValue(staticCropRect.right, cropRect.left, staticCropRect);
        }
        // 以staticCropRect的中心点为对称轴的checktag框的右边对齐线框的左边
        float tempRight = staticCropRect.centerX() * 2 - cropRect.right;
        if (Math.abs(tempRight - cropRect.left) < 10 && Math.abs(tempRight - cropRect.left) <= verticalLine.getMinDistance()) {
            verticalLine.setValue(tempRight, cropRect.left, staticCropRect);
            verticalLine.setBaseLineValue(staticCropRect.centerX());
        }

    }

    /**
     * Releases a line and clears the locked coordinate of its own axis: a horizontal line guards
     * y, a vertical one x.
     */
    private void unlockLine(BaseLine baseLine) {
        baseLine.unLock();
        switch (baseLine.getLineDirection()) {
            case BaseLine.HORIZONTAL:
                lockedY = Float.MIN_VALUE;
                break;
            case BaseLine.VERTICAL:
                lockedX = Float.MIN_VALUE;
                break;
        }
    }

    /**
     * Zero counts as either sign, so an axis with no drag movement never blocks a snap on it:
     * haveSameSign(0, -3) is true, haveSameSign(2, -3) is false.
     */
    private boolean haveSameSign(float a, float b) {
        return (a >= 0.0f && b >= 0.0f) || (a <= 0.0f && b <= 0.0f);
    }

    /**
     * Tests whether a view point lies within 88 px of the frame's center, with values truncated to
     * int. Example: a frame at left 0, top 0, 400 by 300 has center (200, 150); a touch at (260,
     * 150) is 60 px away and counts, one at (300, 150) is 100 px away and does not.
     */
    private boolean isNearCenter(int x, int y) {
        int dx, dy;
        int centerX = (int) getAbsRect().width() / 2;
        int centerY = (int) getAbsRect().height() / 2;
        int min = 88;
        dx = (int) (x - getAbsRect().left);
        dy = (int) (y - getAbsRect().top);
        return (int) Math.sqrt(Math.pow(Math.abs(centerY - dy), 2) + Math.pow(Math.abs(centerX - dx), 2)) <= min;
    }

    /**
     * Same four tests as snapToVerticalEdges but for the frame's right edge, the mirror candidate
     * being the frame's left edge reflected across the target's center.
     */
    private void snapToRightEdge(RectF staticCropRect) {
        // 与垂直guide的左边对齐
        if (Math.abs(staticCropRect.left - cropRect.right) < 10 && Math.abs(staticCropRect.left - cropRect.right) <= verticalLine.getMinDistance()) {
            verticalLine.setValue(staticCropRect.left, cropRect.right, staticCropRect);
        }
        // 与水平guide的中心对齐
        if (Math.abs(staticCropRect.centerX() - cropRect.right) < 10 && Math.abs(staticCropRect.centerX() - cropRect.right) <= verticalLine.getMinDistance()) {
            verticalLine.setValue(staticCropRect.centerX(), cropRect.right, staticCropRect);
        }
        // 与垂直guide的右边对齐
        if (Math.abs(staticCropRect.right - cropRect.right) < 10 && Math.abs(staticCropRect.right - cropRect.right) <= verticalLine.getMinDistance()) {
            verticalLine.setValue(staticCropRect.right, cropRect.right, staticCropRect);
        }
        // 关于水平guide的中心点对称
        float tempLeft = staticCropRect.centerX() * 2 - cropRect.left;
        if (Math.abs(tempLeft - cropRect.right) < 10 && Math.abs(tempLeft - cropRect.right) <= verticalLine.getMinDistance()) {
            verticalLine.setValue(tempLeft, cropRect.right, staticCropRect);
            verticalLine.setBaseLineValue(staticCropRect.centerX());
        }

    }

    /**
     * A missing frame counts as outside; otherwise the frame is grown by touchTolerance on every
     * side, so with a tolerance of 40 a touch 30 px left of the frame still counts as inside.
     */
    private boolean isOutsideAbsRect(float touchX, float touchY) {
        if (getAbsRect() == null) {
            return true;
        } else if (touchX >= getAbsRect().left - touchTolerance && touchX <= getAbsRect().right + touchTolerance && touchY >= getAbsRect().top - touchTolerance && touchY <= getAbsRect().bottom + touchTolerance) {
            return false;
        }
        return true;
    }

    /**
     * Tests the frame's horizontal center against the target's left, center and right; unlike the
     * edge tests there is no mirror candidate, and only whole-frame moves call it.
     */
    private void snapToCenterX(RectF staticCropRect) {
        // 对齐水平guide的左边
        if (Math.abs(staticCropRect.left - cropRect.centerX()) < 10 && Math.abs(staticCropRect.left - cropRect.centerX()) <= verticalLine.getMinDistance()) {
            verticalLine.setValue(staticCropRect.left, cropRect.centerX(), staticCropRect);
        }
        // 对齐水平guide的中心点
        if (Math.abs(staticCropRect.centerX() - cropRect.centerX()) < 10 && Math.abs(staticCropRect.centerX() - cropRect.centerX()) <= verticalLine.getMinDistance()) {
            verticalLine.setValue(staticCropRect.centerX(), cropRect.centerX(), staticCropRect);
        }
        // 对齐水平guide的右边
        if (Math.abs(staticCropRect.right - cropRect.centerX()) < 10 && Math.abs(staticCropRect.right - cropRect.centerX()) <= verticalLine.getMinDistance()) {
            verticalLine.setValue(staticCropRect.right, cropRect.centerX(), staticCropRect);
        }

    }

    /**
     * Vertical counterpart of snapToCenterX for the frame's center y, also used only for
     * whole-frame moves.
     */
    private void snapToCenterY(RectF staticCropRect) {
        // 对齐垂直guide的上边
        if (Math.abs(staticCropRect.top - cropRect.centerY()) < 10 && Math.abs(staticCropRect.top - cropRect.centerY()) <= horizontalLine.getMinDistance()) {
            horizontalLine.setValue(staticCropRect.top, cropRect.centerY(), staticCropRect);
        }
        // 对齐垂直guide的中心点
        if (Math.abs(staticCropRect.centerY() - cropRect.centerY()) < 10 && Math.abs(staticCropRect.centerY() - cropRect.centerY()) <= horizontalLine.getMinDistance()) {
            horizontalLine.setValue(staticCropRect.centerY(), cropRect.centerY(), staticCropRect);
        }
        // 对齐垂直guide的下边
        if (Math.abs(staticCropRect.bottom - cropRect.centerY()) < 10 && Math.abs(staticCropRect.bottom - cropRect.centerY()) <= horizontalLine.getMinDistance()) {
            horizontalLine.setValue(staticCropRect.bottom, cropRect.centerY(), staticCropRect);
        }

    }

    /**
     * Compares sizes only, never positions, with the parent page's relative bounds: growing to
     * exactly the page size calls onEditViewChangeToMaxSize, shrinking away from it calls
     * onEditViewChangeFromMaxSize, and a rect that stays full size or stays smaller notifies
     * nothing. The parent must be a PageView or the cast throws.
     */
    private void notifyPageIfResized() {
        if (previousRect != null && realTimeRegionRect != null) {
            if (realTimeRegionRect.width() == ((PageView) getParent()).getRelativeBounds().width() && realTimeRegionRect.height() == ((PageView) getParent()).getRelativeBounds().height()) {
                if (previousRect.width() != realTimeRegionRect.width() || previousRect.height() != realTimeRegionRect.height()) {
                    ((PageView) getParent()).onEditViewChangeToMaxSize();
                }
            } else if (previousRect.width() == ((PageView) getParent()).getRelativeBounds().width() && previousRect.height() == ((PageView) getParent()).getRelativeBounds().height()) {
                if (realTimeRegionRect.width() != previousRect.width() || realTimeRegionRect.height() != previousRect.height()) {
                    ((PageView) getParent()).onEditViewChangeFromMaxSize();
                }
            }
        }
    }

    /**
     * Horizontal-line counterpart of snapToVerticalEdges for the frame's top edge; the mirror
     * candidate is the bottom edge reflected across the target's center y.
     */
    private void snapToTopEdge(RectF staticCropRect) {
        // 与水平guide的上边对齐
        if (Math.abs(staticCropRect.top - cropRect.top) < 10 && Math.abs(staticCropRect.top - cropRect.top) <= horizontalLine.getMinDistance()) {
            horizontalLine.setValue(staticCropRect.top, cropRect.top, staticCropRect);
        }
        // 水平guide的中心与checktag框的上边对齐
        if (Math.abs(staticCropRect.centerY() - cropRect.top) < 10 && Math.abs(staticCropRect.centerY() - cropRect.top) <= horizontalLine.getMinDistance()) {
            horizontalLine.setValue(staticCropRect.centerY(), cropRect.top, staticCropRect);
        }
        // staticCropRect的下边与checktag框的上边对齐
        if (Math.abs(staticCropRect.bottom - cropRect.top) < 10 && Math.abs(staticCropRect.bottom - cropRect.top) <= horizontalLine.getMinDistance()) {
            horizontalLine.setValue(staticCropRect.bottom, cropRect.top, staticCropRect);
        }
        // 以staticCropRect的中心点为对称轴的checktag框的下边对齐线框的上边
        float tempBottom = staticCropRect.centerY() * 2 - cropRect.bottom;
        if (Math.abs(tempBottom - cropRect.top) < 10 && Math.abs(tempBottom - cropRect.top) <= horizontalLine.getMinDistance()) {
            horizontalLine.setValue(tempBottom, cropRect.top, staticCropRect);
            horizontalLine.setBaseLineValue(staticCropRect.centerY());
        }

    }

    /**
     * Rebuilds the region-unit rect straight from region.bound and sets previousRect to the same
     * value, so the next notifyPageIfResized sees no size change; cropMatrix is dropped too.
     * region must be set, and non-numeric bound strings throw NumberFormatException.
     */
    private void resetRealTimeRect() {
        cropMatrix = null;
        if (realTimeRegionRect == null) {
            realTimeRegionRect = new Rect();
        }
        realTimeRegionRect.set(Integer.parseInt(region.bound.x), Integer.parseInt(region.bound.y), Integer.parseInt(region.bound.x) + Integer.parseInt(region.bound.width), Integer.parseInt(region.bound.y) + Integer.parseInt(region.bound.height));
        if (previousRect == null) {
            previousRect = new Rect();
        }
        previousRect.set(realTimeRegionRect);
    }

    /**
     * Horizontal-line counterpart of snapToRightEdge for the frame's bottom edge; the mirror
     * candidate is the top edge reflected across the target's center y.
     */
    private void snapToBottomEdge(RectF staticCropRect) {
        // 与水平guide的上边对齐
        if (Math.abs(staticCropRect.top - cropRect.bottom) < 10 && Math.abs(staticCropRect.top - cropRect.bottom) <= horizontalLine.getMinDistance()) {
            horizontalLine.setValue(staticCropRect.top, cropRect.bottom, staticCropRect);
        }
        // 与水平guide水平中心线对齐
        if (Math.abs(staticCropRect.centerY() - cropRect.bottom) < 10 && Math.abs(staticCropRect.centerY() - cropRect.bottom) <= horizontalLine.getMinDistance()) {
            horizontalLine.setValue(staticCropRect.centerY(), cropRect.bottom, staticCropRect);
        }
        // 与水平guide的下边对齐
        if (Math.abs(staticCropRect.bottom - cropRect.bottom) < 10 && Math.abs(staticCropRect.bottom - cropRect.bottom) <= horizontalLine.getMinDistance()) {
            horizontalLine.setValue(staticCropRect.bottom, cropRect.bottom, staticCropRect);
        }
        // 关于水平guide的中心点对称
        float tempTop = staticCropRect.centerY() * 2 - cropRect.top;
        if (Math.abs(tempTop - cropRect.bottom) < 10 && Math.abs(tempTop - cropRect.bottom) <= horizontalLine.getMinDistance()) {
            horizontalLine.setValue(tempTop, cropRect.bottom, staticCropRect);
            horizontalLine.setBaseLineValue(staticCropRect.centerY());
        }

    }

    /**
     * Asks for a region relayout while the region view is in edit mode and either visible or
     * topped by a video item; && binds tighter than ||, so the null check pairs only with the
     * instanceof test.
     */
    private void postVideoRelayout() {
        if (regionView != null && regionView.isInEditMode()
                && (regionView.getVisibility() == VISIBLE || regionView.getTopItemView() != null && regionView.getTopItemView() instanceof ItemVideoView)) {
            EventBus.getDefault().post(new ReLayoutRegionViewNotify());
        }
    }

    /**
     * Writes back only the edges named by the current edge mask, dividing view units by rate and
     * rounding; at rate 0.5 a left edge at 5.2 becomes 10. Mask 0, as between drags, changes
     * nothing, so the per-draw call from onDraw leaves the rect alone while idle.
     */
    private void updateRealTimeRectFrom(RectF absRect) {
        previousRect.set(realTimeRegionRect);
        // only the dragged edges are converted back to region coordinates
        switch (cropHelper.getEdgeMask()) {
            case 1:
                realTimeRegionRect.left = Math.round(absRect.left / rate);
                break;
            case 2:
                realTimeRegionRect.top = Math.round(absRect.top / rate);
                break;
            case 3:
                realTimeRegionRect.top = Math.round(absRect.top / rate);
                realTimeRegionRect.left = Math.round(absRect.left / rate);
                break;
            case 4:
                realTimeRegionRect.right = Math.round(absRect.right / rate);
                break;
            case 6:
                realTimeRegionRect.top = Math.round(absRect.top / rate);
                realTimeRegionRect.right = Math.round(absRect.right / rate);
                break;
            case 8:
                realTimeRegionRect.bottom = Math.round(absRect.bottom / rate);
                break;
            case 9:
                realTimeRegionRect.bottom = Math.round(absRect.bottom / rate);
                realTimeRegionRect.left = Math.round(absRect.left / rate);
                break;
            case 12:
                realTimeRegionRect.bottom = Math.round(absRect.bottom / rate);
                realTimeRegionRect.right = Math.round(absRect.right / rate);
                break;
            // A move keeps the frame's size but clamps right and bottom to the page's relative
            // size: page width 1920, left 1800 and width 200 give right 1920 rather than 2000.
            // Left and top are not clamped.
            case CropHelper.MOVE: {
                int width = Math.round(absRect.width() / rate);
                int height = Math.round(absRect.height() / rate);
                realTimeRegionRect.left = Math.round(absRect.left / rate);
                realTimeRegionRect.top = Math.round(absRect.top / rate);
                realTimeRegionRect.right = Math.min(((PageView) getParent()).getRelativeBounds().width(), width + realTimeRegionRect.left);
                realTimeRegionRect.bottom = Math.min(((PageView) getParent()).getRelativeBounds().height(), height + realTimeRegionRect.top);
                break;
            }
            default:
                break;
        }
        notifyPageIfResized();
    }

    /**
     * Posts the plain string RESIZE_VIDEO as the event when the edited region shows a video in
     * edit mode; regionView must already be set.
     */
    private void postResizeVideo() {
        if (regionView.isInEditMode() && regionView.getTopItemView() instanceof ItemVideoView) {
            EventBus.getDefault().post("RESIZE_VIDEO");
        }
    }

    /**
     * Loads the indicator drawable and the indicator size, minimum side and touch tolerance
     * dimensions, makes the background fully transparent and fetches the vibrator used by
     * snapToGuides.
     */
    private void setup(Context context) {
        this.context = context;
        Resources resources = context.getResources();
        cropDrawable = resources.getDrawable(R.drawable.camera_crop);
        cropIndicatorSize = (int) resources.getDimension(R.dimen.crop_indicator_size);
        minSide = (int) resources.getDimension(R.dimen.crop_min_side);
        touchTolerance = (int) resources.getDimension(R.dimen.crop_touch_tolerance);
        setBackgroundColor(0x00000000);
        vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);//获取系统震动服务
    }

    /**
     * Rebuilds the snap targets from the other regions' bounds scaled to view units, plus the page
     * bounds as targetRect. A region is skipped when its bound equals the edited region's bound,
     * which removes the edited region itself and any region with an equal bound; regionView must
     * be set.
     */
    public void refreshRegionLines() {
        snapRects.clear();
        if (regions != null && !regions.isEmpty()) {
            for (ProgramForGson.Region r : regions) {
                if (!r.bound.equals(regionView.getRegion().bound)) snapRects.add(regionToRectF(r.bound));
            }
        }

        if (targetRect != null) {
            snapRects.add(targetRect);
        }
    }

    /**
     * Remembers the current frame in both units, then expands it to maxAbsBounds and the page's
     * relative bounds; updateRealTimeRect reports the switch to full size to the page, and
     * restoreSavedRects undoes it.
     */
    public void resetToMaxBounds() {
        savedRect.set(cropRect);
        savedRegionRect.set(getRealTimeRegionRect());
        cropHelper.getTransform().setRect(new RectF(maxAbsBounds));
        updateRealTimeRect(new Rect(((PageView) getParent()).getRelativeBounds()));
        invalidate();
    }

    /**
     * Puts back the frame saved by resetToMaxBounds or setEditInfo; setRect receives savedRect
     * itself rather than a copy.
     */
    public void restoreSavedRects() {
        cropHelper.getTransform().setRect(savedRect);
        updateRealTimeRect(savedRegionRect);
        invalidate();
    }

    /**
     * Checks the saved size, not the live one, against the page's relative bounds, so after
     * resetToMaxBounds it tells whether the region was already full size before maximizing.
     */
    public boolean isFullParentSize() {
        return savedRegionRect.width() == ((PageView) getParent()).getRelativeBounds().width() && savedRegionRect.height() == ((PageView) getParent()).getRelativeBounds().height();
    }

    /**
     * Null until the first draw builds the CropHelper; isOutsideAbsRect treats that null as
     * outside.
     */
    public RectF getAbsRect() {
        if (cropHelper == null || cropHelper.getTransform() == null) return null;
        else return cropHelper.getTransform().getRectRef();
    }

    public boolean getNeedUpdateObj() {
        return needUpdateObj;
    }

    public Rect getRealTimeRegionRect() {
        return realTimeRegionRect;
    }

    /**
     * EventBus registration is tied to the window, so onRegionRectChangedInViewpager receives
     * events only while the view is attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        touchTracker = new TouchPoint();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters from EventBus and drops the software layer that onDraw may have set.
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        setLayerType(LAYER_TYPE_NONE, null);
    }

    /**
     * Each draw syncs the frame from cropHelper, converts it to region units and broadcasts it
     * together with relayout, video resize and text-change events, so listeners follow a drag draw
     * by draw. The overlay and size label appear only during a drag; border, indicators and region
     * text always draw; locked guide lines draw while dragging or while BlinkTask has showGuides
     * on.
     */
    @Override
    public void onDraw(Canvas canvas) {

        // Must come first: it creates the CropHelper and the region-unit rects that every later
        // step reads.
        ensureCropHelper(canvas);
        cropHelper.updateRect(cropRect);
        // editImageView must be set beforehand; it is redrawn whenever this view draws.
        editImageView.invalidate();
        updateRealTimeRectFrom(getAbsRect());
        EventBus.getDefault().post(getRealTimeRegionRect());
        postVideoRelayout();
        postResizeVideo();
        EventBus.getDefault().post(new TextItemContentChangedNotify(true));

        if (mode != Mode.NONE) {

            // The overlay is drawn on a software layer; onDetachedFromWindow and
            // onVisibilityChanged return to no layer.
            if (getLayerType() != LAYER_TYPE_SOFTWARE) {
                setLayerType(LAYER_TYPE_SOFTWARE, null);
            }

            EditDrawer.drawCropOverlay(canvas, cropRect, cropHelper.getRotation(), context);
        }
        // 始终绘制边框和指示器
        EditDrawer.drawBorderFrame(canvas, cropRect);
        EditDrawer.drawCropIndicators(canvas, cropDrawable, cropIndicatorSize, cropRect, cropHelper.getCropBits(), rotateByAngle(cropHelper.getRotation(), 0.0f));
        EditDrawer.drawRegionText(canvas, cropRect, getRealTimeRegionRect(), getResources());
        if (mode != Mode.NONE) {
            EditDrawer.drawSizeLabel(canvas, cropRect, getRealTimeRegionRect(), ((PageView) getParent()).getRelativeBounds(), getResources());
        }
        if (horizontalLine.isLock() && (mode != Mode.NONE || showGuides)) {
            EditDrawer.drawGuideLine(canvas, horizontalLine);
            // Labels are skipped when the guide snapped to the page bounds, checked by identity
            // with targetRect.
            if (horizontalLine.getTargetRectF() != targetRect)
                EditDrawer.drawGuideLabel(canvas, horizontalLine, getContext());
        }
        if (verticalLine.isLock() && (mode != Mode.NONE || showGuides)) {
            EditDrawer.drawGuideLine(canvas, verticalLine);
            if (verticalLine.getTargetRectF() != targetRect)
                EditDrawer.drawGuideLabel(canvas, verticalLine, getContext());
        }

    }

    /**
     * Applies a rect delivered over EventBus: the view frame gets it scaled by rate, the
     * region-unit rect gets it unscaled, and the update can notify the page of full-size
     * transitions. Events arriving before the first draw are dropped because no CropHelper exists
     * yet.
     */
    @Subscribe
    public void onRegionRectChangedInViewpager(ProgramForGson.RegionRect rectFromViewpager) {
        if (cropHelper != null && cropHelper.getTransform() != null) {
            cropHelper.getTransform().setRect(regionToRectF(rectFromViewpager));
            updateRealTimeRect(new Rect(Integer.parseInt(rectFromViewpager.x), Integer.parseInt(rectFromViewpager.y), Integer.parseInt(rectFromViewpager.x) + Integer.parseInt(rectFromViewpager.width), Integer.parseInt(rectFromViewpager.y) + Integer.parseInt(rectFromViewpager.height)));
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Layout changes reload the region-unit rect from region.bound, so setEditInfo has to be
        // called before the view is measured.
        resetRealTimeRect();
    }

    /**
     * Consumes every event. DOWN starts a drag inside the widened frame or forwards a click
     * outside it to the page; MOVE feeds snapToGuides; UP ends the drag, picks among text editing,
     * region options, video toggling and posting the frame's rect, then passes the region to the
     * activity. An UP with a locked guide makes the guides blink; every other event hides them and
     * redraws.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() instanceof PageView)
                    ((PageView) getParent()).refreshBorderRegions();
                // Every press starts with no lock, so a guide from the previous drag cannot hold
                // the frame.
                unlockLine(verticalLine);
                unlockLine(horizontalLine);

                touchX = (int) event.getX();
                touchY = (int) event.getY();

                //判断点击是否连续
                if (System.currentTimeMillis() - lastTouchTime < 600 && !isOutsideAbsRect(x, y) && Math.abs(touchX - lastTouchX) < 20 && Math.abs(touchY - lastTouchY) < 20) {
                    quickTap = true;
                }
                lastTouchTime = System.currentTimeMillis();

                // Only an idle view starts a drag or reports an outside click; if mode is still
                // MOVE the earlier drag carries on.
                if (mode == Mode.NONE) {
                    if (isOutsideAbsRect(x, y)) {
                        //在视图之外的点击
                        ((PageView) getParent()).onEditViewClick(x, y);
                        EventBus.getDefault().post(new OperateVideoInfo(false));
                        touchedOutside = true;
                    } else {
                        // When containsPoint is false the mask becomes MOVE so the whole frame
                        // follows the finger; otherwise the mask is not set here.
                        if (!cropHelper.containsPoint(x, y)) {
                            edgeHit = cropHelper.setEdgeMask(CropHelper.MOVE);
                        }
                        lastTouchX = x;
                        lastTouchY = y;
                        mode = Mode.MOVE;
                        touchTracker.setX(x);
                        touchTracker.setY(y);
                        touchedOutside = false;
                    }
                    downRawX = rawX;
                    downRawY = rawY;
                }

                refreshRegionLines();
                break;

            case MotionEvent.ACTION_UP:
                if (mode == Mode.MOVE) {
                    // Clearing the edge mask stops later draws from writing edges back in
                    // updateRealTimeRectFrom.
                    cropHelper.setEdgeMask(0);
                    edgeHit = false;
                    mode = Mode.NONE;

                    // Opens text editing when the top item is a text item, the press lasted under
                    // 800 ms, it ends inside the frame, the last move point stayed within 6 px of
                    // the down point, and the press was a quick second tap.
                    if (regionView.getTopItemView() instanceof ItemEditText && (System.currentTimeMillis() - lastTouchTime) < 800 && !isOutsideAbsRect(x, y) && Math.abs(touchX - lastTouchX) < 6 && Math.abs(touchY - lastTouchY) < 6 && quickTap) {
                        lastTouchX = x;
                        lastTouchY = y;
                        EventBus.getDefault().post(new EditSingleLineTextItem());
                    } else {
                        lastTouchX = x;
                        lastTouchY = y;
                    }

                    // A quick second tap on a region without items opens its options on the page.
                    if (quickTap && regionView.getRegion().items.isEmpty()) {
                        ((PageView) getParent()).openRegionOptions();
                    }

                    // A single still tap inside the frame: on a video region in edit mode, a tap
                    // within 88 px of the center hides the edit image and shows the region, while
                    // other spots post the frame's rect; a video region outside edit mode posts
                    // OperateVideoInfo(false); any other region posts the rect.
                    if (!touchedOutside && Math.abs(touchX - x) < 6 && Math.abs(touchY - y) < 6 && !quickTap) {
                        //当且仅当在视图之内且不是快速点击，此时为两个视频切换状态
                        if (regionView.getTopItemView() instanceof ItemVideoView) {

                            if (regionView.isInEditMode()) {
                                if (isNearCenter(touchX, touchY)) {
                                    editImageView.setVisibility(GONE);
                                    regionView.setVisibility(VISIBLE);
                                    EventBus.getDefault().post(new OperateVideoInfo(true));
                                } else {
                                    EventBus.getDefault().post(new PostEditBorderRectF(getAbsRect()));
                                }
                            } else {
                                EventBus.getDefault().post(new OperateVideoInfo(false));

                            }
                        } else {
                            EventBus.getDefault().post(new PostEditBorderRectF(getAbsRect()));
                        }
                    }

                    quickTap = false;
                    // Every finished drag hands the region to the activity's updateRegion, whether
                    // or not the frame moved.
                    activity.updateRegion(regionView, regionView.getRegion(), 0);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves within 100 ms of the down are ignored and do not update lastTouchX/Y, so
                // small early movement does not shift the frame.
                if (System.currentTimeMillis() - lastTouchTime < 100) {
                    break;
                } else if (mode == Mode.MOVE) {
                    // canMove gates the step; lastTouchX/Y advance even when it refuses, so the
                    // refused offset is dropped rather than carried into the next step.
                    if (cropHelper.canMove(x - lastTouchX, y - lastTouchY)) {
                        this.snapToGuides(x, y, x - lastTouchX, y - lastTouchY);
                    }
                    lastTouchX = x;
                    lastTouchY = y;
                    quickTap = false;
                }
                break;

            default:
                break;
        }
        // An UP while a guide is locked starts the blink; the task clears showGuides when it
        // finishes.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && (verticalLine.isLock() || horizontalLine.isLock())) {
            new BlinkTask(this).execute();
        } else {
            showGuides = false;
            invalidate();
        }
        return true;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Losing visibility drops the software layer set for the overlay.
        if (visibility != View.VISIBLE) {
            setLayerType(LAYER_TYPE_NONE, null);
        }
    }

    public void setActivity(AdvancedActivity activity) {
        this.activity = activity;
    }

    public void setNeedUpdateObj(boolean needUpdateObj) {
        this.needUpdateObj = needUpdateObj;
    }

    public void setEditImageView(EditImageView editImageView) {
        this.editImageView = editImageView;
    }

    /**
     * Binds the region being edited and records its bound as the saved frame in both units, for
     * restoreSavedRects and isFullParentSize; regionView must be non-null and its bound strings
     * numeric.
     */
    public void setEditInfo(RegionView regionView) {
        this.regionView = regionView;
        Log.i("setEditInfo", (this.regionView == null) + "");
        region = this.regionView.getRegion();
        savedRect = regionToRectF(region.bound);
        savedRegionRect.set(Integer.parseInt(region.bound.x), Integer.parseInt(region.bound.y), Integer.parseInt(region.bound.x) + Integer.parseInt(region.bound.width), Integer.parseInt(region.bound.y) + Integer.parseInt(region.bound.height));
    }

    /**
     * The rect is kept by reference, not copied.
     */
    public void setMaxAbsBounds(RectF maxAbsBounds) {
        this.maxAbsBounds = maxAbsBounds;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setRegions(List<ProgramForGson.Region> regions) {
        // Kept by reference; refreshRegionLines reads it on the next ACTION_DOWN.
        this.regions = regions;
    }

    /**
     * NONE while idle, MOVE from a DOWN inside the frame until the next UP.
     */
    private enum Mode {
        NONE, MOVE
    }

    /**
     * Holds the down position of a drag started inside the frame.
     */
    private class TouchPoint {
        float x;
        float y;

        public TouchPoint() {

        }

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }
    }

    /**
     * Flashes the guide lines after a snapped drag: on for 100 ms, off for 100 ms, on for 200 ms,
     * then off when the task completes. The sleeps run on the background thread while showGuides
     * and invalidate run on the main thread through progress updates and onPostExecute; the view
     * is held through a WeakReference.
     */
    static class BlinkTask extends AsyncTask<Void, Boolean, Void> {
        private WeakReference<EditBorderView> viewRef;

        BlinkTask(EditBorderView view) {
            viewRef = new WeakReference<EditBorderView>(view);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                publishProgress(true);
                Thread.sleep(100);
                publishProgress(false);
                Thread.sleep(100);
                publishProgress(true);
                Thread.sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            viewRef.get().showGuides = false;
            viewRef.get().invalidate();
        }

        @Override
        protected void onProgressUpdate(Boolean... values) {
            viewRef.get().showGuides = values[0];
            viewRef.get().invalidate();
        }
    }
}
