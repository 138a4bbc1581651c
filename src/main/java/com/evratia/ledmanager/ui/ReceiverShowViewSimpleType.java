/*
 * Draws a grid of equal cells, rows by columns, each cell one receiver position. In normal mode,
 * onDraw paints cyan cells, numbers them in row order, and stores each cell's top-left corner in
 * pieces. In traversing mode, it paints purple cells and walks them in a snake order chosen by
 * traversalMode. Each cell gets its visit number, and an arrow joins each cell's centre to the
 * next. The walk reads the corners that drawPieces stored, so a normal draw must come before the
 * first traversing draw. The canvas field is only valid during onDraw.
 */
package com.evratia.ledmanager.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 接收卡排布显示控件
 */
public class ReceiverShowViewSimpleType extends View {
    public static final String TAG = ReceiverShowViewSimpleType.class.getSimpleName();

    private Paint paint;
    private Context context;
    private Canvas canvas;

    private int columns = 1;
    private int rows = 1;

    private int cyanColor;      //aqua background
    private int purpleColor;    //purple
    private int textColor;      //text color
    private int arrowColor;     //箭头颜色

    /**
     * Indexed [row][column]. Each slot is filled by drawPieces on every normal draw; until then
     * the slots are null.
     */
    private ReceiverPiece[][] pieces;
    private int cellWidth = 64;//default cell width
    private int cellHeight = 64;//default cell height

    /**
     * Values 1 to 8 choose one of the orders in traverse. Zero or below skips traversal. Values
     * above 8 reach the default branch and draw no numbers or arrows.
     */
    private int traversalMode = -1;//level遍历方式

    private boolean traversing = false;//开始遍历标记

    /**
     * The next cell visited gets the label visitCount + 1. The value 0 marks the first cell, which
     * sets the arrow start but draws no arrow.
     */
    int visitCount = 0;//已遍历过的受点数量

    /**
     * Centre of the previously visited cell, used as the start of the next arrow.
     */
    int prevX = 0;
    int prevY = 0;

    /**
     * Centre of the cell being visited, used as the arrow tip.
     */
    int currX = 0;
    int currY = 0;


    /**
     * 绘制文本标签
     *
     * @param visitCount =    遍历序号
     * @param rect       = 文本绘制区域
     */
    private void drawLabel(int visitCount, Rect rect) {
        paint.setColor(textColor);
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();

        //取rect中水平线位置
        int baseline = rect.top + (rect.bottom - rect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;

        paint.setTextAlign(Paint.Align.CENTER);
        // The metrics above are read before this size is set, so they reflect the size the paint
        // held at that moment; after the first call that is 16. The size is in raw pixels.
        int textSize = 16;
        paint.setTextSize(textSize);
        canvas.drawText(String.valueOf(visitCount), rect.centerX(), baseline, paint);
    }

    /**
     * 初始化
     */
    private void initialize() {
        paint = new Paint();
        // Sized from rows and columns as they stand at construction. drawPieces indexes up to
        // rows−1 and columns−1, so a larger grid needs a larger array.
        pieces = new ReceiverPiece[rows][columns];

        //特用颜色初期化
        cyanColor = Color.rgb(0, 255, 255);                     //RGB   水绿色
        purpleColor = Color.rgb(176, 32, 176);                  //RGB   紫色
        textColor = Color.BLACK;                                //RGB  文本颜色
        arrowColor = Color.rgb(0, 255, 255);            //箭头颜色
    }

    /**
     * 绘制边界
     *
     * @param startX
     * @param startY
     * @param endX 右边界x坐标
     * @param endY 下边界y坐标
     */
    private void drawBorder(int startX, int startY, int endX, int endY) {
        // A fresh Paint keeps the yellow colour from touching the shared paint. Its default stroke
        // width of 0 draws one-pixel hairlines.
        Paint paintTmp = new Paint();
        int color = Color.parseColor("#FFFF00");
        paintTmp.setColor(color);
        //top
        canvas.drawLine(startX, startY, endX, startY, paintTmp);
        //right
        canvas.drawLine(endX, startY, endX, endY, paintTmp);
        //bottom
        canvas.drawLine(startX, endY, endX, endY, paintTmp);
        //left
        canvas.drawLine(startX, startY, startX, endY, paintTmp);
    }

    /**
     * 绘制格子
     */
    private void drawPieces() {
        //初始化
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // Clears the whole canvas first, so nothing from an earlier frame shows outside the new
        // cells.
        canvas.drawColor(Color.WHITE);

        //绘制
        int serialNumber = 0;
        int startX = 0;
        int endX = 0;
        int startY = 0;
        int endY = 0;
        Rect rect = null;
        ReceiverPiece receiverPiece = null;

        // Rows are the outer loop, so the serial numbers read left to right, then top to bottom.
        // With 3 columns, cell (1,0) is number 4.
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                //绘制区域
                startX = cellWidth * j;
                endX = startX + cellWidth;
                startY = cellHeight * i;
                endY = startY + cellHeight;

                paint.setColor(cyanColor);
                rect = new Rect(startX, startY, endX, endY);
                canvas.drawRect(rect, paint);

                drawBorder(startX, startY, endX, endY);

                //设置RecPiece对象位置
                receiverPiece = new ReceiverPiece();
                receiverPiece.setBeginX(startX);
                receiverPiece.setBeginY(startY);

                pieces[i][j] = receiverPiece;

                //序号
                serialNumber += 1;

                //绘制序号
                drawLabel(serialNumber, rect);
            }
        }
    }

    /**
     * 绘制网格
     */
    private void drawGrid() {
        //初始化
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        canvas.drawColor(Color.WHITE);
        //绘制
        for (int i = 1; i <= rows; i++) {
            for (int j = 1; j <= columns; j++) {
                //绘制区域
                int startX = cellWidth * (j - 1);
                int endX = startX + cellWidth;
                int startY = cellHeight * (i - 1);
                int endY = startY + cellHeight;

                paint.setColor(purpleColor);
                Rect rect = new Rect(startX, startY, endX, endY);
                canvas.drawRect(rect, paint);

                drawBorder(startX, startY, endX, endY);
            }
        }
    }


    /**
     * level遍历受点
     */
    public void traverse() {
        // Reads pieces, so drawPieces must already have filled every slot, or visit dereferences
        // null.
        if (traversalMode > 0) {
            // Each traversal numbers from 1 and starts without an arrow, even when onDraw runs it
            // again.
            visitCount = 0;//visitCount计数前应先置0

            // Every mode visits each cell exactly once. Consecutive cells are always neighbours,
            // so each arrow spans one cell step.
            switch (traversalMode) {
                case 1://第一行从左向右，第二行从右向左，以此类推
                    for (int i = 0; i < rows; i++) {
                        if (i % 2 == 0) {
                            for (int j = 0; j < columns; j++) {
                                visit(pieces[i][j]);
                            }
                        } else {
                            for (int j = columns - 1; j >= 0; j--) {
                                visit(pieces[i][j]);
                            }
                        }
                    }

                    break;

                case 2://第一行从右向左，第二行从左向右，以此类推
                    for (int i = 0; i < rows; i++) {
                        if (i % 2 == 1) {
                            for (int j = 0; j < columns; j++) {
                                visit(pieces[i][j]);
                            }
                        } else {
                            for (int j = columns - 1; j >= 0; j--) {
                                visit(pieces[i][j]);
                            }
                        }
                    }

                    break;

                case 3://最后一行从左向右，倒数第二行从右向左，以此类推
                    for (int i = rows - 1; i >= 0; i--) {
                        // The parity is counted from the bottom row. With rows = 3: row 2 gives 1
                        // (left to right), row 1 gives 2 (right to left), and row 0 gives 3 (left
                        // to right).
                        if ((rows - i) % 2 == 1) {
                            for (int j = 0; j < columns; j++) {
                                visit(pieces[i][j]);
                            }
                        } else {
                            for (int j = columns - 1; j >= 0; j--) {
                                visit(pieces[i][j]);
                            }
                        }
                    }

                    break;

                case 4://最后一行从右向左，倒数第二行从左向右，以此类推（与3案对称）
                    for (int i = rows - 1; i >= 0; i--) {
                        if ((rows - i) % 2 == 0) {
                            for (int j = 0; j < columns; j++) {
                                visit(pieces[i][j]);
                            }
                        } else {
                            for (int j = columns - 1; j >= 0; j--) {
                                visit(pieces[i][j]);
                            }
                        }
                    }

                    break;

                case 5://第一列从上向下，第二列从下向上，以此类推
                    for (int j = 0; j < columns; j++) {
                        if (j % 2 == 0) {
                            for (int i = 0; i < rows; i++) {
                                visit(pieces[i][j]);
                            }
                        } else {
                            for (int i = rows - 1; i >= 0; i--) {
                                visit(pieces[i][j]);
                            }
                        }
                    }

                    break;

                case 6://第一列从下向上，第二列从上向下，以此类推
                    for (int j = 0; j < columns; j++) {
                        if (j % 2 == 1) {
                            for (int i = 0; i < rows; i++) {
                                visit(pieces[i][j]);
                            }
                        } else {
                            for (int i = rows - 1; i >= 0; i--) {
                                visit(pieces[i][j]);
                            }
                        }
                    }

                    break;


                case 7://最后一列从上向下，倒数第二列从下向上，以此类推
                    for (int j = columns - 1; j >= 0; j--) {
                        // The parity is counted from the last column. With columns = 4: column 3
                        // runs downward, column 2 upward, column 1 downward, and column 0 upward.
                        if ((columns - j) % 2 == 1) {
                            for (int i = 0; i < rows; i++) {
                                visit(pieces[i][j]);
                            }
                        } else {
                            for (int i = rows - 1; i >= 0; i--) {
                                visit(pieces[i][j]);
                            }
                        }
                    }

                    break;

                case 8://最后一列从下向上，倒数第二列从上向下，以此类推(与7案对称）
                    for (int j = columns - 1; j >= 0; j--) {
                        if ((columns - j) % 2 == 0) {
                            for (int i = 0; i < rows; i++) {
                                visit(pieces[i][j]);
                            }
                        } else {
                            for (int i = rows - 1; i >= 0; i--) {
                                visit(pieces[i][j]);
                            }
                        }
                    }

                    break;


                default:
                    break;
            }
        }

    }


    /**
     * 绘制箭头
     *
     * @param startX
     * @param startY
     * @param endX
     * @param endY
     */
    public void drawArrow(int startX, int startY, int endX, int endY) {
        paint.setColor(arrowColor);
        double width = 3.5;
        double length = 8;
        // The head is 8 pixels long and 3.5 to each side. theta = atan(3.5/8) ≈ 0.412 rad, and the
        // wing length is √76.25 ≈ 8.73.
        double theta = Math.atan(width / length);
        double originalLength = Math.sqrt(length * length + width * width);
        // Rotating the shaft direction by ±theta and scaling to 8.73 gives the two wing offsets
        // back from the tip. Example: from (32,32) to (96,32), the vector (64,0) gives top (8,
        // 3.5) and bottom (8, −3.5). The wings are then (88, 28.5) and (88, 35.5).
        double[] top = rotateVector(endX - startX, endY - startY, theta, true, originalLength);
        double[] bottom = rotateVector(endX - startX, endY - startY, -theta, true, originalLength);
        double oneX = endX - top[0];
        double oneY = endY - top[1];
        double threeX = endX - bottom[0];
        double threeY = endY - bottom[1];

        // intValue truncates toward zero, so those wings land at (88,28) and (88,35). The head can
        // be off by up to a pixel.
        int oneXInt = new Double(oneX).intValue();
        int oneYInt = new Double(oneY).intValue();
        int threeXInt = new Double(threeX).intValue();
        int threeYInt = new Double(threeY).intValue();

        canvas.drawLine(startX, startY, endX, endY, paint);

        Path arrowPath = new Path();
        // The tip and the two wings form a closed triangle. The paint style was set to FILL in
        // drawGrid, so the head is solid.
        arrowPath.moveTo(endX, endY); //顶点坐标
        arrowPath.lineTo(oneXInt, oneYInt);//单翼坐标
        arrowPath.lineTo(threeXInt, threeYInt);//双翼坐标
        arrowPath.close();

        canvas.drawPath(arrowPath, paint);
    }

    /**
     * 受点遍历业务
     *
     * @param receiverPiece
     */
    public void visit(ReceiverPiece receiverPiece) {
        //文本内容绘制
        Rect rect = new Rect(receiverPiece.getBeginX(), receiverPiece.getBeginY()
                , receiverPiece.getBeginX() + cellWidth, receiverPiece.getBeginY() + cellHeight);
        // Numbers the cell by visit order, drawn over the purple fill.
        drawLabel(visitCount + 1, rect);

        //箭头绘制
        if (visitCount == 0) {
            // (2·begin + size)/2 is the cell centre in integer pixels. A cell at x = 64 with width
            // 64 gives (128 + 64)/2 = 96.
            prevX = (receiverPiece.getBeginX() * 2 + cellWidth) / 2;
            prevY = (receiverPiece.getBeginY() * 2 + cellHeight) / 2;
        } else {
            currX = (receiverPiece.getBeginX() * 2 + cellWidth) / 2;
            currY = (receiverPiece.getBeginY() * 2 + cellHeight) / 2;
            //绘制前项/当前项箭头
            drawArrow(prevX, prevY, currX, currY);
            // The centre is passed on for every cell except the last, whose visitCount is
            // rows·columns − 1. In a 2×2 grid, the fourth cell has visitCount 3, so prev keeps the
            // third cell's centre.
            if (visitCount < (rows * columns - 1)) {
                prevX = currX;
                prevY = currY;
            }
        }

        visitCount += 1;
    }

    /** 向量的线性变换与缩放
     *
     * 一种用于箭头绘制的计算方法
     * 利用矩阵的线性变换，实现向量的等比缩放，旋转
     *
     * @param x X点坐标
     * @param y Y点坐标
     * @param theta 旋转角度
     * @param scaling 是否等比缩放
     * @param length 缩放后的向量模
     * @return [0]一次变换后x坐标
     *          [1]一次变换后y坐标
     */
    public double[] rotateVector(int x, int y, double theta, boolean scaling, double length) {
        double[] newVector = new double[2];
        double[][] B = {
                {Math.cos(theta), Math.sin(theta)},
                {-Math.sin(theta), Math.cos(theta)},
        };

        //等比缩放
        double newX = 0.0;
        double newY = 0.0;
        // Rotates (x,y) by theta: x' = x·cosθ − y·sinθ and y' = x·sinθ + y·cosθ. With y pointing
        // down on screen, a positive theta turns the vector clockwise.
        double calX = x * B[0][0] + y * B[1][0];
        double calY = x * B[0][1] + y * B[1][1];
        double newLength = length;
        // Only with scaling set is a result written; otherwise both entries stay 0.0. Callers pass
        // the vector between two different cell centres, which is non-zero, so the division below
        // has a non-zero length.
        if (scaling) {
            double originalLength = Math.sqrt(calX * calX + calY * calY);
            newX = calX / originalLength * newLength;
            newY = calY / originalLength * newLength;
        }

        newVector[0] = newX;
        newVector[1] = newY;

        return newVector;
    }

    /**
     * 构造函数
     *
     * @param context
     */
    public ReceiverShowViewSimpleType(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    /**
     * 构造函数
     *
     * @param context
     * @param attrs
     */
    public ReceiverShowViewSimpleType(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    /**
     * 构造函数
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public ReceiverShowViewSimpleType(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initialize();
    }

    /**
     * 画布绘制
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Kept so the drawing helpers can reach it. It is valid only until this call returns.
        this.canvas = canvas;

        if (traversing) {
            drawGrid();
            traverse();
        } else {
            drawPieces();
        }
    }

    /**
     * 控件尺寸设置
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and offers the grid size as AT_MOST. View's default measuring
        // takes the spec size in that mode, so the view is exactly columns·cellWidth by
        // rows·cellHeight. For example, 3 columns of 64 gives 192 pixels wide.
        super.
                onMeasure(MeasureSpec.makeMeasureSpec(columns * cellWidth,
                        MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(rows * cellHeight, MeasureSpec.AT_MOST));
    }
}
