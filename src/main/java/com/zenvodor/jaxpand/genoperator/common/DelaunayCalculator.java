package com.zenvodor.jaxpand.genoperator.common;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.triangulate.DelaunayTriangulationBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Delaunay triangulation of a list of punkt objects, run as a thread. Each edge of the
 * triangulation becomes a Kante whose ends are the punkt objects passed in; of several points at
 * the same place only one is triangulated.
 */
public class DelaunayCalculator extends Thread {
	private ArrayList punkte;
	private ArrayList kantenfeld = new ArrayList();
	private volatile boolean berechnungAbgeschlossen = false;
	private volatile boolean errorOccured = false;

	public DelaunayCalculator(ArrayList punkte) {
		this.punkte = punkte;
	}

	public void run() {
		try {
			HashMap mapPunkte = new HashMap();
			Iterator it = punkte.iterator();
			while (it.hasNext()) {
				punkt p = (punkt)it.next();
				mapPunkte.put(new Coordinate(p.koordinaten[0], p.koordinaten[1]), p);
			}
			DelaunayTriangulationBuilder builder = new DelaunayTriangulationBuilder();
			builder.setSites(mapPunkte.keySet());
			Geometry edges = builder.getEdges(new GeometryFactory());
			for (int i = 0; i < edges.getNumGeometries(); i++) {
				Coordinate[] ends = edges.getGeometryN(i).getCoordinates();
				kantenfeld.add(new Kante((punkt)mapPunkte.get(ends[0]), (punkt)mapPunkte.get(ends[1])));
			}
		}
		catch (Exception e) {
			errorOccured = true;
			e.printStackTrace();
		}
		finally {
			berechnungAbgeschlossen = true;
		}
	}

	public ArrayList getKantenfeld() {
		return kantenfeld;
	}

	public boolean isBerechnungAbgeschlossen() {
		return berechnungAbgeschlossen;
	}

	public boolean hasErrorOccured() {
		return errorOccured;
	}
}
