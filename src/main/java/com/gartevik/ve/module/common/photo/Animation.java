package com.gartevik.ve.module.common.photo;

/**
 * One animation frame; returning false means the animation has finished.
 */
public interface Animation {
    /**
     * 更新换Image对象
     *
     * @param image   Image对象的匹配
     * @param elapsedMilis 时间
     * @return true为继续动画运动; false 表示动画已经完成
     */
    public boolean update(GestureImageView image, long elapsedMilis);
}
