/*
 * ButterKnife binder: it looks up five required views by id, stores them in the target's fields,
 * and wires the three clickable rows to target.onViewClicked, which tells them apart by view id.
 * unbind only clears the field references, and the click listeners stay on the views.
 */
package com.belsavex.weifeng.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belsavex.weifeng.R;

public class VersionAboutActivity$$ViewBinder<T extends VersionAboutActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.currentVersionAboutTv = finder.castView(finder.findRequiredView(source, R.id.current_version_about_tv, "field 'currentVersionAboutTv'")
                , R.id.current_version_about_tv, "field 'currentVersionAboutTv'");
        // The description names both the field and the method, and it appears in the error raised
        // when the view is missing from the layout.
        View instructionView = finder.findRequiredView(source, R.id.app_and_gimbal_instruction_rel, "field 'appAndGimbalInstructionRel' and method 'onViewClicked'");
        target.appAndGimbalInstructionRel = finder.castView(instructionView
                , R.id.app_and_gimbal_instruction_rel, "field 'appAndGimbalInstructionRel'");
        // DebouncingOnClickListener ignores a click that follows another before the main thread
        // has handled the first, so a quick double tap normally starts one activity.
        instructionView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        target.appToolbarTitleTv = finder.castView(
                finder.findRequiredView(source, R.id.app_toolbar_title_tv, "field 'appToolbarTitleTv'")
                , R.id.app_toolbar_title_tv, "field 'appToolbarTitleTv'");
        // One required lookup serves both the field and the listener, as for the instruction row.
        View electricView = finder.findRequiredView(source, R.id.instruction_book_electric, "field 'instructionBookElectric' and method 'onViewClicked'");
        target.instructionBookElectric = finder.castView(electricView, R.id.instruction_book_electric, "field 'instructionBookElectric'");
        electricView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        View policyView = finder.findRequiredView(source, R.id.about_protocol_policy_rl, "field 'aboutProtocolPolicyRl' and method 'onViewClicked'");
        target.aboutProtocolPolicyRl = finder.castView(policyView, R.id.about_protocol_policy_rl, "field 'aboutProtocolPolicyRl'");
        policyView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.currentVersionAboutTv = null;
        target.appAndGimbalInstructionRel = null;
        target.appToolbarTitleTv = null;
        target.instructionBookElectric = null;
        target.aboutProtocolPolicyRl = null;
    }
}
