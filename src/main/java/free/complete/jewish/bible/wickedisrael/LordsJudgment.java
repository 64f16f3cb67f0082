/*
 * TextView that paints a black box at alpha 200 of 255 behind each laid-out line, before the
 * normal drawing puts the text on top.
 */
package free.complete.jewish.bible.wickedisrael;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class LordsJudgment extends AppCompatTextView {
  public LordsJudgment(Context context, AttributeSet attrs){
      super(context,attrs);
  }

  // Draws a translucent black box behind each line of text
  @Override
  public void draw(Canvas canvas){
    Layout layout =getLayout();
    if(layout != null ) {
       int lineCount = layout.getLineCount();
       Rect rect = new Rect();
       Paint paint = new Paint();
       paint.setColor(Color.BLACK);
       paint.setAlpha(200);
       for(int line = 0 ; line < lineCount ; line++){
           rect.top = getLayout().getLineTop(line);
       // Boxes extend 10 px past each end of the line's text.
       rect.left = (int) (getLayout().getLineLeft(line)-10);
          rect.right = (int) getLayout().getLineRight(line) + 10;
          // Every line but the last drops its added spacing, so with a spacingAdd of 8 each box
          // ends 8 px above the next line's top.
          rect.bottom = (int) (getLayout().getLineBottom(line)- (line + 1 == lineCount ? 0 : getLayout().getSpacingAdd()));
          canvas.drawRect(rect, paint);


        }

    }

    super.draw(canvas);
  }


}
