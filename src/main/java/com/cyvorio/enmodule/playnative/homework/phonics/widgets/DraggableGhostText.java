/*
 * A text view that serves as the moving ghost during a drag, holding a reference to the draggable
 * view it was made from so the drag framework can reach that source through getNatureDraggable.
 */
package com.cyvorio.enmodule.playnative.homework.phonics.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.hyean.dd.IDraggable;
import com.hyean.dd.IDraggableGhost;

public class DraggableGhostText extends TextView implements IDraggableGhost {
    public DraggableGhostText(Context context) {
        super(context);
    }

    public DraggableGhostText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraggableGhostText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The creating draggable sets this before it returns the ghost; it stays null if nothing sets
     * it.
     */
    private IDraggable natureDraggable;

    public void setNatureDraggable(IDraggable draggable) {
        this.natureDraggable = draggable;
    }

    @Override
    public IDraggable getNatureDraggable() {
        return natureDraggable;
    }


}
