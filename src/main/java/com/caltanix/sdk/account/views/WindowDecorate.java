/*
 * Adds touch feedback and icons to views in the account windows. decorButtonStyle presses a button
 * down and dims it while touched. decorViewText underlines text during a touch.
 * decorateViewDrawable puts a sized icon at the left of a text view. Both touch listeners return
 * false, so the views' own click handling still runs.
 */
package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.utils.ResourceUtils;

class WindowDecorate {
    //设置按钮点击时按钮上有阴影效果,更有真实感觉的按钮效果
    public static void decorButtonStyle(final Button button, final float distance) {
        // Example with distance 10: down sets the translation to 10 and alpha to 0.7. Moving
        // outside restores 0 and alpha 1. The later up then sees 0, not 10, and does nothing, so
        // the offset is undone only once.
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                switch (action){
                    case MotionEvent.ACTION_DOWN:
                        button.setAlpha(0.7f);
                        button.setTranslationY(button.getTranslationY() + distance);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // The restore happens only when the translation is exactly the press
                        // offset. This skips a button the move branch has already restored.
                        if(button.getTranslationY() == distance){
                            button.setAlpha(1.0f);
                            button.setTranslationY(button.getTranslationY() - distance);
                        }
                        break;
                    default:
                        // Move events that leave the button bounds restore it early, while the
                        // finger is still down.
                        if(isTouchOuter(event, button, distance)){
                            button.setAlpha(1.0f);
                            button.setTranslationY(button.getTranslationY() - distance);
                        }
                        break;
                }
                return false;
            }
        });
    }

    //设置按钮点击时字体有下划线
    public static void decorViewText(final TextView decoratedView){
        // The text is captured once, here. Every touch restores this value, even if the view's
        // text changed after decoration.
        final CharSequence originalText = decoratedView.getText();
        decoratedView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                switch (action){
                    case MotionEvent.ACTION_DOWN:
                        // Html.fromHtml parses the text as HTML, so markup characters in it are
                        // interpreted, not shown.
                        decoratedView.setText(Html.fromHtml("<u>"+originalText+"</u>"));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        decoratedView.setText(originalText);
                        break;
                    default:
                        // There is no state check here, unlike isTouchOuter. Any move outside the
                        // bounds resets the text.
                        if(isTouchViewOuter(view, event)){
                            decoratedView.setText(originalText);
                        }
                        break;
                }
                return false;
            }
        });
    }

    public static void decorateViewDrawable(TextView view, int width, int height, String pictureName){
        Activity activity = ContextConstantUtils.getCurrentActivity();
        Drawable drawable = activity.getResources().getDrawable(ResourceUtils.getDrawableId(activity, pictureName));
        // setCompoundDrawables draws using the drawable's own bounds, so the bounds are set
        // explicitly to the requested size.
        drawable.setBounds(0,0, width , height );
        view.setCompoundDrawables(drawable,null,null,null);

    }

    /**
     * Reports a touch outside the view only while the button is still in its pressed position,
     * that is, translated by exactly the distance.
     */
    private static boolean isTouchOuter(MotionEvent event, View view, float distance){
        float width = view.getWidth();
        float height =  view.getHeight();
        float x = event.getX();
        float y = event.getY();
        return view.getTranslationY() == distance && (x < 0 || x > width || y < 0 || y > height);
    }

    /**
     * Uses view-local coordinates. A point counts as outside when it lies beyond 0 or the view's
     * width or height.
     */
    private static boolean isTouchViewOuter(View view, MotionEvent event){
        float width = view.getWidth();
        float height =  view.getHeight();
        float x = event.getX();
        float y = event.getY();
        return (x < 0 || x > width || y < 0 || y > height);
    }

}
