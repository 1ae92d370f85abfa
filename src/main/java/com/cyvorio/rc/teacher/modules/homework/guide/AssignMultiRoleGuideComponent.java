/*
 * One guide component covering four placements chosen by the role given to the constructor;
 * getView, getFitPosition and getAnchor each switch on that same role, so the layout, fit value
 * and anchor always change together. Roles 0, 1 and 2 pick the left, center and right layouts, and
 * role 3 is the only one that shows caller text.
 */
package com.cyvorio.rc.teacher.modules.homework.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;

public class AssignMultiRoleGuideComponent extends GuideComponent {

    /**
     * Read by all three overrides; any value outside 0 to 3 falls to the defaults, which match
     * role 1 (center layout, fit 80, anchor 4).
     */
    int role;
    String text;

    /**
     * Leaves text null; only role 3 reads it.
     */
    public AssignMultiRoleGuideComponent(int role) {
        this.role = role;
    }

    public AssignMultiRoleGuideComponent(int role, String text) {
        this.role = role;
        this.text = text;
    }

    @Override
    public View getView(LayoutInflater layoutInflater) {
        switch (role) {
            case 0:
                return layoutInflater.inflate(R.layout.layout_guide_assign_multi_role_left, null);
            case 1:
                return layoutInflater.inflate(R.layout.layout_guide_assign_multi_role_center, null);
            case 2:
                return layoutInflater.inflate(R.layout.layout_guide_assign_multi_role_right, null);
            case 3:
                View mask = layoutInflater.inflate(R.layout.layout_guide_assign_eng_exam, null);
                ((TextView)mask.findViewById(R.id.tv_guide_desc)).setText(text);
                return mask;
            default:
                return layoutInflater.inflate(R.layout.layout_guide_assign_multi_role_center, null);
        }
    }

    @Override
    public int getFitPosition() {
        switch (role) {
            case 0:
                return 96;
            case 1:
                return 80;
            case 2:
                return 48;
            case 3:
                return 80;
            default:
                return 80;
        }
    }

    @Override
    public int getAnchor() {
        if (role == 3) {
            return 2;
        }
        return 4;
    }
}
