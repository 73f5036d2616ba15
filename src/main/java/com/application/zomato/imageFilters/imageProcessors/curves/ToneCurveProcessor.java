package com.application.zomato.imageFilters.imageProcessors.curves;

import android.graphics.Bitmap;

import com.application.zomato.imageFilters.curve.CurvePoint;
import com.application.zomato.imageFilters.curve.CurveUtils;
import com.application.zomato.imageFilters.imageProcessors.ImageCombiner;
import com.application.zomato.imageFilters.imageProcessors.ImageProcessor;

/**
 * Applies tone curves by building one lookup table per channel (red, green, blue, alpha) and
 * passing all four tables to ImageCombiner with the image.
 */
public class ToneCurveProcessor implements ImageProcessor {

	private CurvePoint[] redCurve;
	private CurvePoint[] blueCurve;
	private CurvePoint[] greenCurve;
	private CurvePoint[] alphaCurve;
	private int[] redLut;
	private int[] greenLut;
	private int[] blueLut;
	private int[] alphaLut;
	/**
	 * This field is static and never assigned here, so getName and getResult return the same value
	 * for every processor.
	 */
	private static String name = "";
	
	@Override
	public Object getResult() {
		return getName();
	}

	public ToneCurveProcessor(CurvePoint[] r, CurvePoint[] g, CurvePoint[] b,
			CurvePoint[] a) {
		super();
		redCurve = r;
		blueCurve = b;
		greenCurve = g;
		alphaCurve = a;
	}

	@Override
	public Bitmap applyFilter(Bitmap img) {

		//sorting control points as per teh x coordinates
		redCurve = sortPoints(redCurve);
		greenCurve = sortPoints(greenCurve);
		blueCurve = sortPoints(blueCurve);
		alphaCurve = sortPoints(alphaCurve);

		//building luts
		if (null == redLut)
			redLut = CurveUtils.buildLut(redCurve);
		// Each table is built only when it is still null, so the curves are read only on the first
		// applyFilter call and later calls reuse the stored tables.
		if (null == greenLut)
			greenLut = CurveUtils.buildLut(greenCurve);
		if (null == blueLut)
			blueLut = CurveUtils.buildLut(blueCurve);
		if (null == alphaLut)
			alphaLut = CurveUtils.buildLut(alphaCurve);

		//combining lut for r, g, b, alpha respectively
		Bitmap b = ImageCombiner.combine(redLut, greenLut, blueLut, alphaLut,
				img);

		return b;
	}

	/**
	 * Bubble sort over the x coordinates of the curve points,
	 * with n-1 passes for n control points.
	 */
	public CurvePoint[] sortPoints(CurvePoint[] inputCurve) {

		// A null curve stays null and goes on to CurveUtils.buildLut as null.
		if (inputCurve == null)
			return null;

		// This runs length-1 outer passes, so arrays with 0 or 1 points are returned without
		// any comparison.
		for (int i = 0; i < inputCurve.length - 1; i++) {
			for (int j = 0; j <= inputCurve.length - 2; j++) {
				//swap j, j+1
				if (inputCurve[j].x > inputCurve[j + 1].x) {
					CurvePoint temp = inputCurve[j];
					inputCurve[j] = inputCurve[j + 1];
					inputCurve[j + 1] = temp;
				}
			}
		}
		return inputCurve;
	}
	
	public String getName() {
		return name;
	}
}
