package thunderheadeng.geometry.objs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.Test;

import thunderheadeng.geometry.AABox;

public class GeomFacesTest {
	private static final double EPS = 1e-9;

	/** Every face must face out of the solid: its plane puts the solid's center behind it. */
	private static void assertClosedOutward(IGeom geom, int faces) {
		// Faces are counted both by exploding and by getNumPrims. The union of face bounds must
		// also equal the solid's bounds, so no face is missing or stray.
		List<IPrimitive> prims = GeomUtil.explodeToTypes(geom, IGeom.ALL_PRIMS);
		assertEquals(faces, prims.size());
		assertEquals(faces, geom.getNumPrims(IGeom.FACES));
		Point3d center = geom.getBoundingBox(new AABox()).getCenter();
		AABox union = new AABox();
		for (IPrimitive prim : prims) {
			IPolygon poly = (IPolygon)prim;
			assertTrue(poly.getPlane().dot(center) < 0);
			poly.getBoundingBox(union);
		}
		assertEquals(geom.getBoundingBox(new AABox()), union);
	}

	@Test
	public void boxFaces() {
		AABoxGeom box = new AABoxGeom(new Point3d(0, 0, 0), new Point3d(1, 2, 3), 0);
		assertClosedOutward(box, 6);
		// An untransformed box keeps its faces in name order, and index 5 is the +z face.
		assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 5 }, box.getIndexToNameFaceOrder());
		IPolygon zpos = (IPolygon)GeomUtil.explode(box, new Class[] { IFace.class }).get(5);
		assertTrue(zpos.getNormal().epsilonEquals(new Vector3d(0, 0, 1), EPS));
		// The point at the centre of the top face classifies as inside it.
		assertTrue(zpos.classify(new Point3d(0.5, 1, 3), EPS) == IFace.PointClassify.INSIDE);
	}

	@Test
	public void extrudedPolyFaces() {
		// an axis-aligned rectangle swept up makes a box
		ExtrudedPoly ep = new ExtrudedPoly(new AARectangle((byte)2, 1, 0, 0, 2, 3), new Vector3d(0, 0, 4));
		assertClosedOutward(ep, 6);
		assertEquals(new AABox(0, 0, 1, 2, 3, 5), ep.getBoundingBox(new AABox()));
		// swept against its normal, it still faces out
		assertClosedOutward(new ExtrudedPoly(new AARectangle((byte)0, 1, 0, 0, 2, 3), new Vector3d(-2, 0, 0)), 6);
		// an L shape: 2 caps and 6 sides
		IPolygon l = PolyUtil.newPoly(new Point3d[][] { {
			new Point3d(0, 0, 0), new Point3d(2, 0, 0), new Point3d(2, 1, 0),
			new Point3d(1, 1, 0), new Point3d(1, 2, 0), new Point3d(0, 2, 0) } });
		ExtrudedPoly lp = new ExtrudedPoly(l, new Vector3d(0, 0, 1));
		assertEquals(8, lp.getNumPrims(IGeom.FACES));
		assertEquals(new AABox(0, 0, 0, 2, 2, 1), lp.getBoundingBox(new AABox()));
	}

	@Test
	public void wallFaces() {
		// With LEFT alignment, the 0.2 thickness lies on the +y side of the segment along +x, and
		// the height is 3.
		WallGeom wall = new WallGeom(new LineSeg(new Point3d(0, 0, 0), new Point3d(4, 0, 0)),
			WallGeom.Alignment.LEFT, 0.2, 3);
		assertClosedOutward(wall, 6);
		assertEquals(new AABox(0, 0, 0, 4, 0.2, 3), wall.getBoundingBox(new AABox()));
	}

	@Test
	public void transformedBounds() {
		AABoxGeom box = new AABoxGeom(new Point3d(0, 0, 0), new Point3d(2, 1, 1), 0);
		// a quarter turn about z keeps a box, and its faces follow: index 1 (+x) now lies on +y
		Matrix4d quarter = new Matrix4d();
		quarter.rotZ(Math.PI / 2);
		IGeom turned = box.transform(quarter);
		assertTrue(turned instanceof AABoxGeom);
		AABox tb = turned.getBoundingBox(new AABox());
		assertTrue(tb.getMin().epsilonEquals(new Point3d(-1, 0, 0), EPS));
		assertTrue(tb.getMax().epsilonEquals(new Point3d(0, 2, 1), EPS));
		assertEquals(3, ((AABoxGeom)turned).getIndexToNameFaceOrder()[1]);
		// an eighth turn gives the exact image, whose bounds grow
		Matrix4d eighth = new Matrix4d();
		eighth.rotZ(Math.PI / 4);
		IGeom tilted = box.transform(eighth);
		assertTrue(tilted instanceof TransformedGeom);
		assertClosedOutward(tilted, 6);
		// A 45° turn maps (x, y) to (s(x - y), s(x + y)) with s = √0.5. The corners (0, 1), (2, 0)
		// and (2, 1) go to (-s, s), (2s, 2s) and (s, 3s), giving min x -s, max x 2s and max y 3s.
		double s = Math.sqrt(0.5);
		AABox b = tilted.getBoundingBox(new AABox());
		assertEquals(-s, b.getMinX(), EPS);
		assertEquals(2 * s, b.getMaxX(), EPS);
		assertEquals(3 * s, b.getMaxY(), EPS);
		// turning back gives a plain box again
		Matrix4d back = new Matrix4d();
		back.rotZ(-Math.PI / 4);
		// Once the turn cancels out, the result is an AABoxGeom again, not a TransformedGeom.
		IGeom again = tilted.transform(back);
		assertTrue(again instanceof AABoxGeom);
		assertTrue(again.getBoundingBox(new AABox()).getMax().epsilonEquals(new Point3d(2, 1, 1), EPS));
	}
}
