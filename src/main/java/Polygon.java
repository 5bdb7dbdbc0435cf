/**
 * Polygon of byte vertex lists placed by a short offset, tested for edge crossings. intersects
 * walks each edge of another polygon and hands it to intersectsSegment, which checks it against
 * every edge of this one. intersects first stores its offset arguments on this polygon, so the
 * caller positions this polygon per call, while the other keeps the offset set by setTransform.
 */
public class Polygon {
    byte[] xs = null;
    private byte[] ys = null;
    short offsetX = 0;
    short offsetY = 0;
    byte type = 0;

    public Polygon(byte type, byte[] xs, byte[] ys) {
        this.type = type;
        this.xs = xs;
        this.ys = ys;
    }

    public final void setTransform(byte type, short offsetX, short offsetY) {
        this.type = type;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public final void setCoordinates(byte[] xs, byte[] ys) {
        this.xs = xs;
        this.ys = ys;
    }


    /**
     * Both crossing parameters are kept in percent: the cross products are scaled by 100 before
     * division, and ua and ub between 0 and 100 mean the segments meet. Division truncates toward
     * zero, so testA -50 over denominator 100 gives ua 0, which still counts.
     */
    public final boolean intersectsSegment(Polygon p, int px0, int py0, int px1, int py1) {
        int denominator = 0;

        int pX0 = 0;
        int pY0 = 0;
        int pX1 = 0;
        int pY1 = 0;

        int testA = 0;
        int testB = 0;

        int ua = 0;
        int ub = 0;
        for (int i = 0; i < p.xs.length; i++) {
            pX0 = p.offsetX + (p.xs[i]);
            pY0 = p.offsetY + (p.ys[i]);

            int index = i + 1;
            if (i == p.xs.length - 1) {
                index = 0;
            }

            pX1 = p.offsetX + (p.xs[index]);
            pY1 = p.offsetY + (p.ys[index]);
            // An edge whose ends both land on x = 0 after the offset stops the scan with no hit.
            if (pX0 == 0 && pX1 == 0) {
                return false;
            }

            testA = ((py0 - pY0) * (pX1 - pX0) - (px0 - pX0) * (pY1 - pY0)) * 100;
            denominator = (px1 - px0) * (pY1 - pY0) - (py1 - py0) * (pX1 - pX0);
            ua = 0;
            if (testA != 0 && denominator != 0) {
                ua = testA / denominator;
            }

            // A zero denominator means parallel lines or a point edge, which is skipped.
            if (denominator == 0) {
                continue;
            }

            testB = ((py0 - pY0) * (px1 - px0) - (px0 - pX0) * (py1 - py0)) * 100;
            ub = 0;
            if (testB != 0 && denominator != 0) {
                ub = testB / denominator;
            }

            if (ua >= 0 && ua <= 100 && ub <= 100 && ub >= 0) {
                return true;
            }
        }

        return false;
    }


    public final boolean intersects(Polygon p, short offsetX, short offsetY) {

        this.offsetX = offsetX;
        this.offsetY = offsetY;
        if (p == null) {
            return true;
        }
        int index = 0;
        for (int i = 0; i < p.xs.length; i++) {
            index = i + 1;
            if (i == p.xs.length - 1) {
                index = 0;
            }

            if (intersectsSegment(this, p.offsetX + (p.xs[i]), p.offsetY + (p.ys[i]), p.offsetX + (p.xs[index]), p.offsetY + (p.ys[index]))) {
                return true;
            }
        }

        return false;
    }
}
