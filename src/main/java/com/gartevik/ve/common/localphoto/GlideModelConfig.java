package com.gartevik.ve.common.localphoto;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

public class GlideModelConfig implements GlideModule{
	
	/**
	 * Sizes for the disk and memory caches: diskCache 100M; memory uses 1/3 of the max heap
	 */
	int diskSize = 100 * 1024 * 1024;
 	/**
 	 * The cast applies before the division. For example, a 201326592-byte heap gives 67108864.
 	 */
 	int memorySize = (int) Runtime.getRuntime().maxMemory()/3; 
 	

	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
	}

	@Override
	public void registerComponents(Context context, Glide glide) {
	}



}
