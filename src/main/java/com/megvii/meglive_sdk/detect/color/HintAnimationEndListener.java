/*
 * Reacts to each end of a hint animation by clearing the activity's face state, advancing its
 * shared step counter and showing the hint text for the new step.
 */
package com.megvii.meglive_sdk.detect.color;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.megvii.meglive_sdk.util.StepHints;

final class HintAnimationEndListener extends AnimatorListenerAdapter {

	final FmpColorfulActivity activity;

	HintAnimationEndListener(FmpColorfulActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		super.onAnimationEnd(animation);
		activity.clearFaceState(activity);
		// Incremented before the checks, so a counter starting at 0 reads 1 after the first end;
		// any value above 2 matches neither branch and shows nothing.
		activity.stepIndex++;
		// The first step shows hint 2; the second shows hint 1 and moves on.
		if (activity.stepIndex == 1) {
			String hint = StepHints.getHint(2);
			activity.showHint(activity, hint);
		} else if (activity.stepIndex == 2) {
			String hint = StepHints.getHint(1);
			activity.showHint(activity, hint);
			activity.startNextStep(activity);
		}
	}
}
