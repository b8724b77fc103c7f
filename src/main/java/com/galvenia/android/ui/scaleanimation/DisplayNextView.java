/*
 * Animation listener whose end callback acts only when the order given to the constructor is
 * KEY_SECONDPAGE. In that case doSomethingOnEnd posts a SwapViews runnable to MainActivity's
 * layout_play_detail view, and that runnable calls removeLayout on the activity. Any other order
 * makes the end callback do nothing.
 */
package com.galvenia.android.ui.scaleanimation;

import android.app.Activity;
import android.view.animation.Animation;

import com.galvenia.android.ui.MainActivity;

public class DisplayNextView implements Animation.AnimationListener {

	int order;
	Activity ac;
	
         public DisplayNextView(Activity ac, int order) {
             this.ac=ac;
             this.order=order;
         }

         public void onAnimationStart(Animation animation) {
        	 
         }

         public void onAnimationEnd(Animation animation) {
        	 doSomethingOnEnd(this.order);
        	 
         }

         public void onAnimationRepeat(Animation animation) {
         }
         
        /**
         * Runs later from the view's message queue, so removeLayout is called after onAnimationEnd
         * has returned, not inside the animation callback.
         */
        private final class SwapViews implements Runnable {
       
            public void run() {
	                    switch(order) {
						case Constant.KEY_SECONDPAGE:
							((MainActivity)ac).removeLayout();
							break;
	                    }

            }
        }

        
        Object obj;
        public void doSomethingOnEnd(int _order)
        {
        	switch(_order) {

        	case Constant.KEY_SECONDPAGE: 
        		((MainActivity)ac).layout_play_detail.post(new SwapViews());
        		break;
        	}
        	
        }
}
