/*
 * Named activity transition pairs. Each constant returns a new two-element array: the first entry
 * is the enter animation resource and the second is the exit animation resource. non_move holds
 * the other screen still while one screen slides, pops or shrinks.
 */
package com.gartevik.ve.common.view;

import com.gartevik.ve.R;

public enum Trans {

    SLIDE_LEFT {
        @Override
        public int[] getEnterAndExitAnim() {
            return new int[] {R.anim.push_in_right_to_left,R.anim.non_move};
        }
        
    },
    SLIDE_RIGHT {
        @Override
        public int[] getEnterAndExitAnim() {
            return new int[] {R.anim.non_move,R.anim.push_out_left_to_right};
        }
        
    },
    SLIDE_UP {
        @Override
        public int[] getEnterAndExitAnim() {
            return new int[] { R.anim.push_in_bottom_to_top , R.anim.non_move};
        }

    },
    SLIDE_DOWN {
        @Override
        public int[] getEnterAndExitAnim() {
            return new int[] { R.anim.non_move , R.anim.push_out_top_to_bottom};
        }

    },
    SLIDE_UP_OUT {
        @Override
        public int[] getEnterAndExitAnim() {
            return new int[] {R.anim.non_move , R.anim.push_out_bottom_to_top};
        }

    },
    /**
     * FADE is the only pair that animates both screens, fading one in while the other fades out.
     */
    FADE
    {
        @Override
        public int[] getEnterAndExitAnim() {
            return new int[] {R.anim.fade_in,R.anim.fade_out};
        }
        
    },
    POP_CENTER
    {
        @Override
        public int[] getEnterAndExitAnim() {
            return new int[]{R.anim.pop_center, R.anim.non_move};
        }
    },
    SHRINK_CENTER{
        @Override
        public int[] getEnterAndExitAnim() {
            return new int[]{R.anim.non_move, R.anim.shrink_center};
        }
    }
    ;
    /**
     * Every constant implements this, so callers can read [0] and [1] without checks.
     */
    public abstract int[] getEnterAndExitAnim();
}
