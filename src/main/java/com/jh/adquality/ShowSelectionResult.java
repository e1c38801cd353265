package com.jh.adquality;

import com.ads.adapters.AdAdapter;

/**
 * The adapter picked for a show, with its real and quality-weighted eCPM.
 */
public class ShowSelectionResult {
    public AdAdapter adapter;
    public double selectedRealEcpm;
    public double weightedEcpm;
    public double weightPercent;
    public AdQualityReportContext reportContext;
}
