/*
 * A ViewFlipper that keeps its own count of the shown child and picks slide animations by
 * direction. Forward moves use left_in/left_out, while backward moves and the return to the first
 * child use right_in/right_out.
 */
package com.zalvafen.video.cctvvariety.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.zalvafen.video.cctvvariety.R;
import com.zalvafen.video.cctvvariety.log.Logger;

public class MyViewFlipper extends ViewFlipper
{
  private final String tag = "MyViewFlipper";
  private Context context;
  /**
   * Position of the shown child, starting at 0. Only the methods below update it; it is never read
   * back from the parent class.
   */
  private int index;

  public MyViewFlipper(Context context)
  {
    super(context);
    this.context = context;
    index = 0;
  }

  public MyViewFlipper(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
    index = 0;
  }

  public final int getCurrentIndex()
  {
    return this.index;
  }

  public final void showMainPage()
  {
    Logger.log("MyViewFlipper", "showMainPage() true " + this.index);

    setInAnimation(AnimationUtils.loadAnimation(this.context, R.anim.right_in));
    setOutAnimation(AnimationUtils.loadAnimation(this.context, R.anim.right_out));
    // A negative count is treated as 0. With index 2 the loop calls super.showPrevious twice,
    // bypassing the override below so the count is not lowered twice, and ends at 0.
    this.index = (this.index < 0 ? 0 : this.index);
    if (this.index != 0)
    {
      while (this.index != 0)
      {
        super.showPrevious();
        this.index--;
      }
      this.index = 0;
      Logger.log("MyViewFlipper", "showMainPage() true " + this.index);
    }
  }

  @Override
  public void showNext()
  {
    this.index++;
    // Past the last child the count wraps to 0: with 3 children, index 2 becomes 3 and then 0.
    this.index = (getChildCount() - 1 < this.index ? 0 : this.index);
    setInAnimation(AnimationUtils.loadAnimation(this.context, R.anim.left_in));
    setOutAnimation(AnimationUtils.loadAnimation(this.context, R.anim.left_out));
    super.showNext();
    Logger.log("MyViewFlipper", "shownext() true " + this.index);
  }

  @Override
  public void showPrevious()
  {
    this.index--;
    // Below 0 the count wraps to the last child: with 3 children, 0 becomes -1 and then 2.
    this.index = (-1 < this.index ? this.index : -1 + getChildCount());
    setInAnimation(AnimationUtils.loadAnimation(this.context, R.anim.right_in));
    setOutAnimation(AnimationUtils.loadAnimation(this.context, R.anim.right_out));
    super.showPrevious();
    Logger.log("MyViewFlipper", "showPrevious() true " + this.index);
  }
}
