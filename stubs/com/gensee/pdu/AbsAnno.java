// Stand-in for the document engine's annotation base class.
package com.gensee.pdu;

import android.graphics.Canvas;

/**
 * An annotation drawn on a page by one user.
 */
public abstract class AbsAnno {
    private long id;
    private long owner;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getOwner() {
        return owner;
    }

    public void setOwner(long owner) {
        this.owner = owner;
    }

    public abstract void draw(Canvas canvas);
}
