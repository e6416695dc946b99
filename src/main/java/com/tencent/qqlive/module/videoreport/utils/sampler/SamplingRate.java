/*
 * Holds a sampling fraction as a numerator over a fixed denominator of 10000, plus a separate
 * float rate, which is the only value toString prints.
 */
package com.tencent.qqlive.module.videoreport.utils.sampler;

import com.dallevex.security.unifyid.DeviceInfo.StringBuilderFactory;

public final class SamplingRate {
    public final int numerator;
    public final int denominator;
    /**
     * 用小数形式的值
     */
    public final float rate;

    /**
     * The denominator is always 10000 whatever the caller passes; numerator and rate are stored
     * independently as given.
     */
    public SamplingRate(int numerator, float rate) {
        this.numerator = numerator;
        this.denominator = 10000;
        this.rate = rate;
    }
    
    @Override
    public final String toString(){
        StringBuilder sb = StringBuilderFactory.newBuilderWith("SamplingRate{");
		sb.append(rate);
        sb.append('}');
        return sb.toString();
    }
}
