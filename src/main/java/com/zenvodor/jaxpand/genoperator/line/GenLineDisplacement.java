/*
 * Pushes line geometries apart from each other and from polygon outlines until their vertices lie
 * far enough from neighbouring segments, the distance limit for a pair being half of both
 * signature widths plus the larger minimum distance (gn_hc). Callers set parameters with init,
 * register lines and polygons, run execute and read the results with getDataLine. GNdisplace_line
 * first pairs every line vertex with nearby segments, flags pairings at crossings and within a
 * line, and condenses the rest into _lstRefsNoCross. It then repeats passes in which lines chosen
 * at random by priority are moved, either by a Cholesky-solved band system (gn_variat) or by an
 * eight-direction search (gn_greedy), until the summed energy stops falling. Polygon vertices are
 * only read, never moved, and each vertex's current position is the Coordinate object taken from
 * its geometry.
 */
package com.zenvodor.jaxpand.genoperator.line;

import com.zenvodor.jaxpand.genoperator.common.GManalyse2D;
import com.zenvodor.jaxpand.genoperator.common.GNtools;
import com.zenvodor.jaxpand.genoperator.common.IVisualisationUtility;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateSequence;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.Polygon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;



public class GenLineDisplacement
{
    /**
     * Lines to displace, in insertion order; getDataLine indexes follow this order and the debug
     * snapshot uses the first and last entry.
     */
    LinkedList _lstLines = new LinkedList();
    /**
     * Polygons act only as obstacles: every pass in GNdisplace_line iterates _lstLines alone, so
     * area vertices keep their positions.
     */
    LinkedList _lstAreas = new LinkedList();
    /**
     * Every vertex-to-segment pairing found by gn_suche_partner; each vertex's entries form one
     * contiguous block addressed by its start index and count. All line blocks precede all area
     * blocks because the line pass runs first.
     */
    ArrayList _lstRefs = new ArrayList();
    /**
     * Condensed list of the pairings not flagged _bCross, filled by gn_refresh_GNref and read by
     * the energy functions through _iReferenceLine and _nRefCountLine.
     */
    ArrayList _lstRefsNoCross = new ArrayList();
    /**
     * Spacing at which gn_ww samples a referenced segment; set from gn_abtast_dichte before the
     * first energy is computed.
     */
    double _dSampleDistance;

    /**
     * Minimum vertex count for a deformable line to use gn_variat; shorter lines use gn_greedy and
     * the projection energy.
     */
    int    _nMinCoords;
    /**
     * Pass limit, consulted only when _dEnergyThreshold is negative.
     */
    int    _nMaxIterations;
    /**
     * Minimum energy drop per pass needed to continue; a negative value switches to a fixed pass
     * count.
     */
    double _dEnergyThreshold;
    /**
     * Number of vertices at each end of a line that gn_variat leaves in place.
     */
    int    _nBorderVertices;
    /**
     * Weight of the energy gradient in gn_variat's right-hand side relative to the line's
     * stiffness.
     */
    double _dRatioInternExternEnergy;
    /**
     * Step of the forward-difference gradient in gn_variat; it divides the energy difference.
     */
    double _dCoordinateStepVariation;
    /**
     * Enables gn_suche_kreuz; without it pairings at crossings keep contributing energy.
     */
    boolean _bHandleCrosses;
    /**
     * Handed to gn_self_displ: true lets a line repel its own segments except those within two
     * vertices.
     */
    boolean _bSelfDisplacement;

    /**
     * May be null; when set it receives a snapshot every tenth pass.
     */
    IVisualisationUtility _visualisationUtility;

    public GenLineDisplacement(IVisualisationUtility visualisationUtility)
    {
        _visualisationUtility = visualisationUtility;
    }

    /**
     * Stores the tuning values and empties all four lists, so it must run before addDataLine and
     * addDataPolygon; calling it afterwards discards the registered data.
     */
    public void init (
        int nMinCoords,
        int nMaxIterations,
        double dEnergyThreshold,
        int nNofBorderVertices,
        double dRatioInternalExternalEnergy,
        double dCoordinateStepVariation,
        boolean bHandleCrosses,
        boolean bSelfDisplacement
    )
    {
        _nMinCoords               = nMinCoords;
        _nMaxIterations           = nMaxIterations;
        _dEnergyThreshold         = dEnergyThreshold;
        _nBorderVertices          = nNofBorderVertices;
        _dRatioInternExternEnergy = dRatioInternalExternalEnergy;
        _dCoordinateStepVariation = dCoordinateStepVariation;
        _bHandleCrosses           = bHandleCrosses;
        _bSelfDisplacement        = bSelfDisplacement;
        _lstLines.clear();
        _lstAreas.clear();
        _lstRefs.clear();
        _lstRefsNoCross.clear();
    }

    /**
     * nPriority is compared each pass with a random value in [0, 8), so it sets how often the line
     * moves; null or a value of 0 or less keeps the line fixed while it still repels others. With
     * bCopyCoordinates true the caller's LineString keeps its coordinates and the result must be
     * read through getDataLine.
     */
    public void addDataLine (
        LineString lineString,
        Double dSigWidth, 
        Double dMinDist, 
        Boolean bDeformable, 
        Integer nPriority,
        Boolean bCopyCoordinates 
    )
    {
        _lstLines.addLast(new DisplaceObject(lineString, dSigWidth, dMinDist, bDeformable, nPriority, bCopyCoordinates));
    }

    /**
     * Only the exterior ring is recorded, so holes are no obstacles; deformability and priority
     * stay null.
     */
    public void addDataPolygon (
        Polygon polygon,
        Double dSigWidth,
        Double dMinDist
    )
    {
        _lstAreas.addLast(new DisplaceObject(polygon, dSigWidth, dMinDist, null, null));
    }    

    /**
     * Any exception, including gn_variat's failure on a non-positive-definite matrix, is printed
     * and turned into false; vertices moved before the failure stay moved.
     */
    public boolean execute()
    {
        boolean bRet = true;
        try
        {
            GNdisplace_line(); 
            return bRet;   
        } 
        catch(Exception ex)
        {
            System.out.println("Line displacement failed. " + ex.getMessage());
            ex.printStackTrace();
            bRet = false;
        } 
        return bRet;      
    }

    /**
     * Returns the line at nIndex in insertion order, or null when nIndex is past the end; nIndex
     * must not be negative, since LinkedList.get rejects it. geometryChanged is called because
     * vertices were edited in place, so cached values such as the envelope must be recomputed.
     */
    public LineString getDataLine(int nIndex)
    {
        if (nIndex < _lstLines.size() && ((DisplaceObject)_lstLines.get(nIndex))._geom instanceof LineString)
        {
            ((DisplaceObject)_lstLines.get(nIndex))._geom.geometryChanged();
            return (LineString)((DisplaceObject)_lstLines.get(nIndex))._geom;    
        }
        return null;
    }


    /**
     * Per-vertex state: the original, current and pre-pass positions, the reference blocks of the
     * vertex and its cached energy.
     */
    private class DisplacePoint
    {
        /**
         * Original position, copied once; gn_variat expresses every solution as an offset from it.
         */
        public Coordinate _coordNull = new Coordinate();
        /**
         * Current position; with bCopy false this is the caller's Coordinate object itself, so
         * moving it edits that object.
         */
        public Coordinate _coordCur = new Coordinate();
        /**
         * Position at the start of the pass, used to undo a pass that raised the energy and as the
         * origin of gn_greedy's trial moves.
         */
        public Coordinate _coordOld = new Coordinate();
        /**
         * -1 until gn_suche_partner runs; after gn_refresh_GNref the line count covers line and
         * area pairings together and refers to _lstRefsNoCross instead of _lstRefs.
         */
        public int    _nRefCountLine = -1;
        public int    _nRefCountArea = -1;
        /**
         * Index of the first entry of this vertex's block; stays -1 when nothing is found and is
         * only read while the matching count is positive.
         */
        public int    _iReferenceLine = -1;
        public int    _iReferenceArea = -1;
        /**
         * External energy at _coordCur, cached by GNdisplace_line and gn_e_ges and used as the
         * baseline in gn_greedy and gn_variat.
         */
        public double _dEExtern = 0.0;
        public double _dEIntern = 0.0;


        public DisplacePoint (
            Coordinate coord,
            boolean bCopy
        )
        {
            if (bCopy) _coordCur.setCoordinate(coord);
            else _coordCur = coord;
            _coordNull.setCoordinate(coord);
        }
    }


    /**
     * A line or polygon with its vertex records and displacement parameters; for polygons
     * _arrCoords covers the exterior ring only.
     */
    private class DisplaceObject
    {
        public ArrayList       _arrCoords;
        public Double          _dSigWidth, _dMinDist;
        public Boolean         _bDeformable;
        public Integer         _nDisplacementPriority;

        public Geometry _geom;
        /**
         * Packed Cholesky factor and right-hand sides for gn_variat, allocated on first use and
         * reused; their length depends only on the vertex count and _nBorderVertices.
         */
        double[] _matA = null;
        double[] _matXRight = null;
        double[] _matYRight = null;

        public DisplaceObject(
            LineString lineString,
            Double   dSigWidth,
            Double   dMinDist,
            Boolean  bDeformable,
            Integer  nPriority,
            Boolean  bCopyCoordinates
        )
        {
            if (bCopyCoordinates != null && bCopyCoordinates.booleanValue() == true) 
            {
                // The clone keeps the caller's LineString unmoved; the vertex records below are
                // taken from _geom, so they point into the clone.
                _geom = lineString.getFactory().createLineString((CoordinateSequence)
                    lineString.getCoordinateSequence().clone());            
            }
            else _geom = lineString;


            _arrCoords = new ArrayList(lineString.getNumPoints());
            for (int i = 0; i < lineString.getNumPoints(); i++)
                _arrCoords.add(new DisplacePoint(((LineString)_geom).getCoordinateN(i), false));
            
            _dSigWidth              = dSigWidth; 
            _dMinDist               = dMinDist;
            _bDeformable            = bDeformable;
            _nDisplacementPriority  = nPriority;
        }

        public DisplaceObject(
            Polygon polygon, 
            Double  dSigWidth,
            Double  dMinDist,
            Boolean bDeformable, 
            Integer nPriority
        )
        {
            _geom = polygon;

            _arrCoords = new ArrayList(polygon.getExteriorRing().getNumPoints());
            for (int i = 0; i < polygon.getExteriorRing().getNumPoints(); i++)
                _arrCoords.add(new DisplacePoint(polygon.getExteriorRing().getCoordinateN(i), false));

            _dSigWidth              = dSigWidth;         
            _dMinDist               = dMinDist;
            _bDeformable            = bDeformable;
            _nDisplacementPriority  = nPriority;
        }
    }


    /**
     * One pairing: vertex _iP1 of _objRef1 lies near the segment of _obj that runs from vertex
     * _iPt-1 to _iPt. gn_suche_partner sets _objRef2 and _obj to the same object; entries in
     * _lstRefsNoCross keep only _obj and _iPt. A set _bCross removes the pairing from the energy.
     */
    private class DisplaceRef
    {
        public DisplaceObject _objRef1, _objRef2, _obj;
        public int _iPt, _iP1;
        public boolean _bCross;

        public DisplaceRef(
            DisplaceObject objRef1,
            DisplaceObject objRef2,
            DisplaceObject obj,
            int  iPt,
            int  iP1, 
            boolean bCross
        )
        {
            _objRef1 = objRef1;
            _objRef2 = objRef2;
            _obj = obj;
            _iPt = iPt;
            _iP1 = iP1;
            _bCross = bCross;
        }
    }


    /**
     * The setup order matters: gn_suche_kreuz and gn_self_displ read the blocks gn_suche_partner
     * builds, gn_refresh_GNref drops what they flag, and _dSampleDistance must exist before the
     * first gn_e_ges. Each pass saves all positions, moves the lines picked by priority, sums the
     * energy and applies the stop rules; a pass that raised the energy is undone and ends the run.
     * For example, with a start energy of 100, a drop from 50 to 49.95 gives 0.0005 relative
     * change and stops.
     */
    public void GNdisplace_line() throws Exception
    {
        int i = 0, ende = 0, it_akt = 0;
        double old_energie, new_energie, start_energie = 0.0;
        double zz;
  
        // Line pairings are collected first and area pairings second, both into _lstRefs.
        gn_suche_partner(true);
        gn_suche_partner(false);

        if (_bHandleCrosses)
        {
            gn_suche_kreuz(true);
            gn_suche_kreuz(false);
        }
        gn_self_displ(_bSelfDisplacement);
        gn_refresh_GNref();

        // Must precede gn_e_ges, since gn_ww divides segment lengths by this spacing.
        _dSampleDistance = gn_abtast_dichte();
        start_energie = gn_e_ges();
        new_energie = start_energie;
        while (ende == 0)
        {
            Iterator iterLines = _lstLines.iterator();
            // Every vertex keeps its position from before this pass, so the restore below also
            // fits the lines and vertices this pass leaves where they are.
            while (iterLines.hasNext())
            {
                DisplaceObject line = (DisplaceObject) iterLines.next();
                for (i = 0; i < line._arrCoords.size(); i++)
                    ((DisplacePoint) line._arrCoords.get(i))._coordOld.setCoordinate(
                        ((DisplacePoint) line._arrCoords.get(i))._coordCur);
            }
            iterLines = _lstLines.iterator();
            while (iterLines.hasNext())
            {
                DisplaceObject line = (DisplaceObject) iterLines.next();
                
                // lines with a higher priority are moved more often
                zz = Math.random() * 8;
                // A priority of 2 moves the line in about a quarter of the passes (zz < 2 with
                // probability 2/8); 8 or more moves it every pass.
                if (line._nDisplacementPriority != null && zz < line._nDisplacementPriority.intValue())
                {
                    // Refreshes the cached energies at the positions left by lines moved earlier
                    // in this pass, because their segments feed this line's energy.
                    for (i = 0; i < line._arrCoords.size(); i++)
                    {
                        ((DisplacePoint) line._arrCoords.get(i))._dEExtern = gn_energie(line, i,
                             ((DisplacePoint) line._arrCoords.get(i))._coordCur);
                    }
                    // The same test as gn_energie, so each line is moved under the same energy
                    // form that measures it.
                    if (line._bDeformable != null && line._bDeformable.booleanValue() && line._arrCoords.size() >= _nMinCoords) 
                        gn_variat(line);
                    else gn_greedy(line);
                }
            }
            old_energie = new_energie;
            new_energie = gn_e_ges();
            it_akt++;
            // A negative threshold turns the stop into a pass count, though the checks below can
            // still end the run earlier.
            if (_dEnergyThreshold < 0.0) 
            {
                if (it_akt == _nMaxIterations) ende = 1;
            }
            else if (old_energie - new_energie < _dEnergyThreshold) ende = 1;
            if (new_energie < 0.001) ende = 1;
            // When start_energie is 0 the quotient is NaN or infinite and this check never fires.
            if (Math.abs(old_energie - new_energie) / start_energie < 0.001) ende = 1;
            if (old_energie < new_energie)
            {
                // energy increased: restore the previous coordinates and stop
                ende = 1;
                // All vertices of lines with positive priority are reverted, the ones gn_greedy
                // moved included.
                iterLines = _lstLines.iterator();
                while (iterLines.hasNext())
                {
                    DisplaceObject line = (DisplaceObject) iterLines.next();
                    if (line._nDisplacementPriority != null &&
                        line._nDisplacementPriority.intValue() > 0)
                    {
                        for (i = 0; i < line._arrCoords.size(); i++)
                        {
                            ((DisplacePoint) line._arrCoords.get(i))._coordCur.setCoordinate(
                                ((DisplacePoint) line._arrCoords.get(i))._coordOld);
                        }
                    }
                }
            }
            if (_visualisationUtility != null)
            {
                // The two sequences are cloned so later passes do not alter the recorded snapshot;
                // with a single line both parts show that line.
                if ((it_akt%10 == 0))
                {
                    LineString l1 = (LineString)((DisplaceObject)_lstLines.getFirst())._geom;
                    LineString l2 = (LineString)((DisplaceObject)_lstLines.getLast())._geom;
                    LineString[] lineStrings = new LineString[2];
                    lineStrings[0] = l1.getFactory().createLineString((CoordinateSequence)
                            l1.getCoordinateSequence().clone());
                    lineStrings[1] = l2.getFactory().createLineString((CoordinateSequence)
                            l2.getCoordinateSequence().clone());
                    MultiLineString ml = l1.getFactory().createMultiLineString(lineStrings);
                    _visualisationUtility.addToDebugBagGeometry(ml, "Iteration " + it_akt);    
                
                }
            }
        }
    }

    /**
     * For every vertex of every line, records each segment of a line (bLine true) or polygon ring
     * (false) that lies within three times gn_hc of the vertex. The vertex's own line is included,
     * so pairings with its adjacent segments are always found; gn_self_displ sorts those out
     * later. Counts are reset per vertex, so the pass for each bLine must run once before
     * gn_suche_kreuz.
     */
    public void gn_suche_partner(boolean bLine)
    {
        double dDistance = 0.0;
        Coordinate coordP;
        Coordinate coordL1, coordL2;
        DisplaceObject obj2;
        boolean    bInterior;

        Iterator iter1Line = _lstLines.iterator();
        while (iter1Line.hasNext())
        {
            DisplaceObject obj1 = (DisplaceObject)iter1Line.next();
            for (int i = 0; i < obj1._arrCoords.size(); i++)
            {
                boolean bFirstPoint = false;
                if (bLine) ((DisplacePoint) obj1._arrCoords.get(i))._nRefCountLine = 0;
                else ((DisplacePoint) obj1._arrCoords.get(i))._nRefCountArea = 0;
                coordP = ((DisplacePoint) obj1._arrCoords.get(i))._coordCur;
                
                Iterator iter2Line = null;
                if (bLine) iter2Line = _lstLines.iterator();
                else iter2Line = _lstAreas.iterator();                
                while (iter2Line.hasNext())
                {
                    obj2 = (DisplaceObject)iter2Line.next();
                    // e.g. gn_hc of 5 gives a search radius of 15.
                    double hc_tiefe = 3 * gn_hc(obj1, obj2);

                    for (int k = 1; k < obj2._arrCoords.size(); k++)
                    {
                        coordL1 = ((DisplacePoint) obj2._arrCoords.get(k - 1))._coordCur;
                        coordL2 = ((DisplacePoint) obj2._arrCoords.get(k))._coordCur;
                        // bounding box test before the exact distance computation
                        bInterior = true;
                        // Cheap rejection on a box widened by the radius: a vertex at (0,0) and a
                        // segment from (20,0) to (30,0) with radius 15 gives the x range 5 to 45,
                        // so the vertex is out.
                        if (coordL1.x < coordL2.x)
                        {
                            if (coordL1.x - hc_tiefe > coordP.x ||
                                coordL2.x + hc_tiefe < coordP.x)
                                bInterior = false;
                        } else
                        {
                            if (coordL2.x - hc_tiefe > coordP.x ||
                                coordL1.x + hc_tiefe < coordP.x)
                                bInterior = false;
                        }
                        if (bInterior)
                        {
                            if (coordL1.y < coordL2.y)
                            {
                                if (coordL1.y - hc_tiefe > coordP.y ||
                                    coordL2.y + hc_tiefe < coordP.y)
                                    bInterior = false;
                            } else
                            {
                                if (coordL2.y - hc_tiefe > coordP.y ||
                                    coordL1.y + hc_tiefe < coordP.y)
                                    bInterior = false;
                            }
                        }
                        if (bInterior) dDistance =
                            GManalyse2D.GMpoint_distToLine(coordP, coordL1, coordL2, null);
                        if (bInterior && dDistance <= hc_tiefe)
                        {
                            // _iPt = k names the segment by its end vertex, so every consumer
                            // reads vertices k-1 and k.
                            _lstRefs.add(new DisplaceRef(obj1, obj2, obj2, k, i, false));
                            if (bLine) ((DisplacePoint) obj1._arrCoords.get(i))._nRefCountLine++;
                            else ((DisplacePoint) obj1._arrCoords.get(i))._nRefCountArea++;

                            // All matches for this vertex are appended before the next vertex is
                            // visited, so the first index plus the count addresses one contiguous
                            // block.
                            if (!bFirstPoint)
                            {
                                if (bLine) ((DisplacePoint) obj1._arrCoords.get(i))._iReferenceLine = _lstRefs.size() - 1;
                                else ((DisplacePoint) obj1._arrCoords.get(i))._iReferenceArea = _lstRefs.size() - 1;
                                bFirstPoint = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks from entry iP1Ref both ways through _lstRefs over entries pairing the same two objects
     * as entry iRef, accepting only those whose segment end continues from iRef's end index iP2
     * (iP2+1, iP2+2 forward; iP2-1, iP2-2 backward). Accepted entries whose segment end lies
     * within dThreshold of the crossing are flagged. A walk stops at a non-continuing entry, at a
     * far segment end, or when it stands on the first or last entry of the list.
     */
    protected void gn_kreuz_innen(int iRef, int iP1Ref, Coordinate coordCross, double dThreshold)
    {
        DisplaceObject obj1, obj2;
        int iP2, iP2Ref;
        boolean a_ende;
        int a;

        DisplaceRef ref = (DisplaceRef)_lstRefs.get(iRef);
        DisplaceRef p1_ref = (DisplaceRef)_lstRefs.get(iP1Ref);
        DisplaceObject obj;
        obj1 = ref._objRef1;
        obj2 = ref._objRef2;
        iP2 = ref._iPt;

        int richtung;
        DisplaceRef p2_ref;
        for (int i = 0; i < 2; i++)
        {
            if (i == 0) richtung = 1;
            else richtung = -1;

            a_ende = false;
            a = 0;
            p2_ref = p1_ref;
            iP2Ref = iP1Ref;
            while (!a_ende)
            {
                // The boundary test compares object identity and runs before each step, so a walk
                // that starts on the first or last entry does not move in either direction.
                if (p2_ref == _lstRefs.get(0) || p2_ref == _lstRefs.get(_lstRefs.size() - 1))
                {
                    a_ende = true;
                } else
                {
                    iP2Ref += richtung;
                    p2_ref = (DisplaceRef)_lstRefs.get(iP2Ref);
                    a++;
                    if (p2_ref._objRef1 == obj1 &&
                        p2_ref._objRef2 == obj2 && p2_ref._iPt == iP2 + richtung * a)
                    {
                        obj = p2_ref._obj;
                        double h1 = ((DisplacePoint) obj._arrCoords.get(p2_ref._iPt))._coordCur.x -
                            coordCross.x;
                        double h2 = ((DisplacePoint) obj._arrCoords.get(p2_ref._iPt))._coordCur.y -
                            coordCross.y;
                        // e.g. radius 19.3 with forward ends 15 and 25 away: the first is flagged
                        // and the walk goes on, the second is flagged and the walk ends.
                        if (Math.sqrt(h1 * h1 + h2 * h2) < dThreshold)
                        {
                            p2_ref._bCross = true;
                        } else
                        {
                            // Forward, the first far segment is still flagged, since it starts at
                            // the previous segment end, which lay inside the radius; backward it
                            // is left unflagged.
                            if (i == 0) p2_ref._bCross = true;
                            a_ende = true;
                        }
                    } else a_ende = true;
                }
            }
        }
    }


    /**
     * Spreads a crossing flag from entry iRef to nearby pairings. If the end of iRef's segment is
     * within the enlarged radius, gn_kreuz_innen extends the flag along the other object's
     * following and preceding segments. Then both directions of _lstRefs are scanned for pairings
     * of the next vertices of obj1 (_iP1 stepping by one) with the same segment; each match within
     * the radius is flagged and extended the same way. Scanning passes over non-matching entries
     * of obj1 and stops at an entry of another object, at a match outside the radius, or at the
     * list's first or last entry.
     */
    protected void gn_speicher_kreuz(int iRef, Coordinate coordCross, double dThreshold)
    {
        DisplaceObject obj1, obj2;
        int iP1, iP2;
        int richtung;

        // e.g. a threshold of 5 becomes 5 / 0.2588 ≈ 19.32, and gn_kreuz_innen receives the
        // enlarged value.
        dThreshold /= 0.2588;
        DisplaceRef ref = (DisplaceRef)_lstRefs.get(iRef);
        obj1 = ref._objRef1;
        iP1 = ref._iP1;
        obj2 = ref._objRef2;
        iP2 = ref._iPt;

        DisplaceObject obj = ref._obj;
        double h1 = ((DisplacePoint) obj._arrCoords.get(ref._iPt))._coordCur.x - coordCross.x;
        double h2 = ((DisplacePoint) obj._arrCoords.get(ref._iPt))._coordCur.y - coordCross.y;
        if (Math.sqrt(h1 * h1 + h2 * h2) < dThreshold)
        {
            gn_kreuz_innen(iRef, iRef, coordCross, dThreshold);
        }

        DisplaceRef p1_ref = (DisplaceRef)_lstRefs.get(iRef);
        DisplaceRef p2_ref;
        int iP1Ref;
        for (int i = 0; i < 2; i++)
        {
            if (i == 0) richtung = 1;
            else richtung = -1;
            boolean a_ende = false;
            int a = 1;

            p2_ref = p1_ref;
            iP1Ref = iRef;
            while (!a_ende)
            {
                if (p2_ref == (DisplaceRef)_lstRefs.get(0) || p2_ref == (DisplaceRef)_lstRefs.get(_lstRefs.size() - 1))
                {
                    a_ende = true;
                } else
                {
                    iP1Ref += richtung;
                    p2_ref = (DisplaceRef)_lstRefs.get(iP1Ref);
                    // An entry of another first object ends the scan, while entries of obj1 that
                    // fail the test below are skipped.
                    if (p2_ref._objRef1 == obj1)
                    {
                        if (p2_ref._iP1 == iP1 + richtung * a && p2_ref._objRef2 == obj2 && p2_ref._iPt == iP2)
                        {
                            obj = p2_ref._obj;
                            h1 = ((DisplacePoint) obj._arrCoords.get(p2_ref._iPt))._coordCur.x -
                                coordCross.x;
                            h2 = ((DisplacePoint) obj._arrCoords.get(p2_ref._iPt))._coordCur.y -
                                coordCross.y;
                            if (Math.sqrt(h1 * h1 + h2 * h2) < dThreshold)
                            {
                                a++;
                                p2_ref._bCross = true;
                                gn_kreuz_innen(iRef, iP1Ref, coordCross, dThreshold);
                            } else a_ende = true;
                        }
                    } else a_ende = true;
                }
            }
        }
    }


    /**
     * Flags pairings where line1 touches or crosses the referenced segment so that
     * gn_refresh_GNref drops them and they add no energy. The first and last vertex count as
     * crossing when closer to the segment than gn_hc; an inner segment counts when
     * GMline_crossLine reports an intersection or its end vertex lies within eps of the segment.
     * Every hit is passed to gn_speicher_kreuz with its crossing point. Needs the blocks from
     * gn_suche_partner for the same bLine and at least one vertex per line.
     */
    void gn_suche_kreuz(boolean bLine)
    {
        Coordinate coordL1e, coordL1a, coordL2a, coordL2e, coordCross;
        double     dThreshold;
        double eps = 1e-4;
        int    iPt2, iRefTmp, iRefTmp2;
        int    k_ende;
        DisplaceRef ref_tmp, ref_tmp2;

        coordCross = new Coordinate();
        Iterator iter1 = _lstLines.iterator();
        while (iter1.hasNext())
        {
            DisplaceObject line1 = (DisplaceObject) iter1.next();

            // start point of the line
            coordL1a = ((DisplacePoint) line1._arrCoords.get(0))._coordCur;
            // Only the start vertex's own pairings are examined here; its distance must stay below
            // gn_hc, not the wider search radius.
            if (bLine) k_ende = ((DisplacePoint) line1._arrCoords.get(0))._nRefCountLine;
            else k_ende = ((DisplacePoint) line1._arrCoords.get(0))._nRefCountArea;
            for (int k = 0; k < k_ende; k++)
            {
                if (bLine) iRefTmp = ((DisplacePoint) line1._arrCoords.get(0))._iReferenceLine + k;
                else iRefTmp = ((DisplacePoint) line1._arrCoords.get(0))._iReferenceArea + k;
                ref_tmp = (DisplaceRef)_lstRefs.get(iRefTmp);
                DisplaceObject obj2 = ref_tmp._obj;
                iPt2 = ref_tmp._iPt;
                coordL2a = ((DisplacePoint) obj2._arrCoords.get(iPt2 - 1))._coordCur;
                coordL2e = ((DisplacePoint) obj2._arrCoords.get(iPt2))._coordCur;
                dThreshold = gn_hc(line1, obj2);
                // coordCross is handed to GMpoint_distToLine as well, but the crossing point used
                // below is the vertex itself.
                if (GManalyse2D.GMpoint_distToLine(coordL1a, coordL2a, coordL2e, coordCross) <
                    dThreshold)
                {
                    ref_tmp._bCross = true;
                    gn_speicher_kreuz(iRefTmp, coordL1a, dThreshold);
                    // Among line pairings the reverse one is flagged too: for each end vertex of
                    // obj2's segment, the first of its pairings whose segment ends at vertex _iP1
                    // of line1 is flagged and spread from that end vertex.
                    if (bLine)
                    {
                        for (int l = 0; l < 2; l++)
                        {
                            DisplacePoint tab_tmp;
                            if (l == 0) tab_tmp = (DisplacePoint) obj2._arrCoords.get(iPt2 - 1);
                            else tab_tmp = (DisplacePoint) obj2._arrCoords.get(iPt2);
                            for (int i = 0; i < tab_tmp._nRefCountLine; i++)
                            {
                                iRefTmp2 = tab_tmp._iReferenceLine + i;
                                ref_tmp2 = (DisplaceRef)_lstRefs.get(iRefTmp2);
                                if (ref_tmp2._objRef2 == ref_tmp._objRef1 &&
                                    ref_tmp2._iPt == ref_tmp._iP1)
                                {
                                    ref_tmp2._bCross = true;
                                    if (l == 0) gn_speicher_kreuz(iRefTmp2, coordL2a, dThreshold);
                                    else gn_speicher_kreuz(iRefTmp2, coordL2e, dThreshold);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // end point of the line
            DisplacePoint disPt = (DisplacePoint) line1._arrCoords.get(line1._arrCoords.size() - 1);
            // The same tests for the last vertex, with the reverse pairings looked up the same
            // way.
            coordL1a = disPt._coordCur;

            if (bLine) k_ende = disPt._nRefCountLine;
            else k_ende = disPt._nRefCountArea;
            for (int k = 0; k < k_ende; k++)
            {
                if (bLine) iRefTmp = disPt._iReferenceLine + k;
                else iRefTmp = disPt._iReferenceArea + k;
                ref_tmp = (DisplaceRef)_lstRefs.get(iRefTmp);
                DisplaceObject obj2 = ref_tmp._obj;
                iPt2 = ref_tmp._iPt;
                coordL2a = ((DisplacePoint) obj2._arrCoords.get(iPt2 - 1))._coordCur;
                coordL2e = ((DisplacePoint) obj2._arrCoords.get(iPt2))._coordCur;
                dThreshold = gn_hc(line1, obj2);
                if (GManalyse2D.GMpoint_distToLine(coordL1a, coordL2a, coordL2e, coordCross) < dThreshold)
                {
                    ref_tmp._bCross = true;
                    gn_speicher_kreuz(iRefTmp, coordL1a, dThreshold);
                    if (bLine)
                    {
                        for (int l = 0; l < 2; l++)
                        {
                            DisplacePoint tab_tmp;
                            if (l == 0)
                                tab_tmp = (DisplacePoint) obj2._arrCoords.get(iPt2 - 1);
                            else tab_tmp = (DisplacePoint) obj2._arrCoords.get(iPt2);
                            for (int i = 0; i < tab_tmp._nRefCountLine; i++)
                            {
                                iRefTmp2 = tab_tmp._iReferenceLine + i;
                                ref_tmp2 = (DisplaceRef)_lstRefs.get(iRefTmp2);
                                if (ref_tmp2._objRef2 == ref_tmp._objRef1 &&
                                    ref_tmp2._iPt == ref_tmp._iP1)
                                {
                                    ref_tmp2._bCross = true;
                                    if (l == 0) gn_speicher_kreuz(iRefTmp2, coordL2a, dThreshold);
                                    else gn_speicher_kreuz(iRefTmp2, coordL2e, dThreshold);
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // segments of the line
            for (int i = 1; i < line1._arrCoords.size(); i++)
            {
                // Segment i-1..i of line1 is tested against each segment paired with vertex i.
                coordL1a = ((DisplacePoint) line1._arrCoords.get(i - 1))._coordCur;
                coordL1e = ((DisplacePoint) line1._arrCoords.get(i))._coordCur;
                if (bLine) k_ende = ((DisplacePoint) line1._arrCoords.get(i))._nRefCountLine;
                else k_ende = ((DisplacePoint) line1._arrCoords.get(i))._nRefCountArea;
                for (int k = 0; k < k_ende; k++)
                {
                    if (bLine) iRefTmp = ((DisplacePoint) line1._arrCoords.get(i))._iReferenceLine + k;
                    else iRefTmp = ((DisplacePoint) line1._arrCoords.get(i))._iReferenceArea + k;
                    ref_tmp = (DisplaceRef) _lstRefs.get(iRefTmp);
                    if (bLine)
                    {
                        // ref_tmp2 is the entry just before ref_tmp in _lstRefs, or null when
                        // ref_tmp is the first entry; it is flagged together with ref_tmp on an
                        // intersection.
                        if (((DisplacePoint) line1._arrCoords.get(i))._iReferenceLine + k - 1 >= 0)
                        {
                            iRefTmp2 = ((DisplacePoint) line1._arrCoords.get(i))._iReferenceLine + k - 1;
                            ref_tmp2 = (DisplaceRef) _lstRefs.get(iRefTmp2);
                        }
                        else ref_tmp2 = null;
                    } else 
                    {
                        if (((DisplacePoint) line1._arrCoords.get(i))._iReferenceArea + k - 1 >= 0)
                        {
                            iRefTmp2 = ((DisplacePoint) line1._arrCoords.get(i))._iReferenceArea + k - 1;
                            ref_tmp2 = (DisplaceRef) _lstRefs.get(iRefTmp2);
                        }
                        else ref_tmp2 = null;
                    }                        

                    DisplaceObject obj2 = ref_tmp._obj;
                    iPt2 = ref_tmp._iPt;
                    coordL2a = ((DisplacePoint) obj2._arrCoords.get(iPt2 - 1))._coordCur;
                    coordL2e = ((DisplacePoint) obj2._arrCoords.get(iPt2))._coordCur;
                    dThreshold = gn_hc(line1, obj2);
                    if (GManalyse2D.GMline_crossLine(coordL1a, coordL1e, coordL2a, coordL2e))
                    {
                        // The computed intersection becomes the centre from which
                        // gn_speicher_kreuz spreads the flag.
                        GNtools.GNget_cross_point(coordL1a, coordL1e, coordL2a, coordL2e, coordCross);
                        ref_tmp._bCross = true;
                        if (ref_tmp2 != null) ref_tmp2._bCross = true;
                        gn_speicher_kreuz(iRefTmp, coordCross, dThreshold);
                    } else if (GManalyse2D.GMpoint_distToLine(coordL1e, coordL2a, coordL2e, coordCross) < eps)
                    {
                        // Without an intersection, vertex i lying within eps = 1e-4 of the other
                        // segment is treated as a crossing at vertex i itself.
                        ref_tmp._bCross = true;
                        gn_speicher_kreuz(iRefTmp, coordL1e, dThreshold);
                    }
                }
            }
        }
    }


    /**
     * With bSelf false every pairing of a line with itself is flagged, so no line repels itself.
     * With bSelf true, flags earlier set on self-pairings are cleared and only pairings with
     * segments ending within two vertices of the vertex stay flagged, since a vertex lies on its
     * two adjacent segments and would always get the highest energy from them. Reads only the line
     * blocks in _lstRefs, so it must run before gn_refresh_GNref repoints them.
     */
    protected void gn_self_displ(boolean bSelf)
    {
        Iterator iterLines = _lstLines.iterator();
        while (iterLines.hasNext())
        {
            DisplaceObject line1 = (DisplaceObject) iterLines.next();
            for (int i = 0; i < line1._arrCoords.size(); i++)
            {
                int nRefCount = ((DisplacePoint) line1._arrCoords.get(i))._nRefCountLine;
                int iRefOld   = ((DisplacePoint) line1._arrCoords.get(i))._iReferenceLine;
        
                for (int k = 0; k < nRefCount; k++)
                {
                    DisplaceRef p_ref = (DisplaceRef)_lstRefs.get(iRefOld + k);
                    if (p_ref._objRef1 == p_ref._objRef2)
                    {
                        if (bSelf)
                        {
                            // only ignore references to neighbouring vertices of the same line
                            p_ref._bCross = false;
                            // e.g. for vertex 10 the segments ending at 8 to 12 are excluded,
                            // while the one ending at 13 (from 12 to 13) still counts.
                            if (p_ref._iP1 == p_ref._iPt ||
                                p_ref._iP1 == p_ref._iPt + 1 ||
                                p_ref._iP1 == p_ref._iPt - 1 ||
                                p_ref._iP1 == p_ref._iPt + 2 ||
                                p_ref._iP1 == p_ref._iPt - 2)
                                p_ref._bCross = true;
                        }
                        else p_ref._bCross = true;
                    }
                }
            }
        }
    }


    /**
     * Copies the unflagged pairings into _lstRefsNoCross and repoints each vertex's
     * _iReferenceLine and _nRefCountLine at them. Line and area pairings end up in one block
     * because bFirstPoint is reset only before the line part, while the area fields keep pointing
     * into _lstRefs. Must run once, after all flagging, and before any energy is computed.
     */
    protected void gn_refresh_GNref()
    {
      boolean bFirstPoint = false;

      Iterator iter = _lstLines.iterator();
      while (iter.hasNext())
      {
        DisplaceObject line1 = (DisplaceObject) iter.next();
        for (int i = 0; i < line1._arrCoords.size(); i++)
        {
          for (int j = 0; j < 2; j++)
          {
            int nRefCount;
            int iRefOld;
            if (j == 0)
            {
                // Count and start are read before the count is reset, because the loop below
                // rebuilds both fields for the new list.
                nRefCount = ((DisplacePoint) line1._arrCoords.get(i))._nRefCountLine;
                iRefOld   = ((DisplacePoint) line1._arrCoords.get(i))._iReferenceLine;
                ((DisplacePoint) line1._arrCoords.get(i))._nRefCountLine = 0;
                bFirstPoint = false;
            }
            else
            {
                nRefCount = ((DisplacePoint) line1._arrCoords.get(i))._nRefCountArea;
                iRefOld   = ((DisplacePoint) line1._arrCoords.get(i))._iReferenceArea;
            }
            
            // collect line and area references without crossings into one list
            for (int k = 0; k < nRefCount; k++)
            {
              DisplaceRef p_ref = (DisplaceRef)_lstRefs.get(iRefOld + k);
              if (!p_ref._bCross)
              {
                // Only _obj and _iPt are kept, the segment the energy functions read; the paired
                // vertex is the one that owns the block.
                _lstRefsNoCross.add(new DisplaceRef(null, null, p_ref._obj, p_ref._iPt, -1, false));
                ((DisplacePoint) line1._arrCoords.get(i))._nRefCountLine++;
                // With no unflagged pairing the start index keeps its old value, harmless because
                // the count stays 0.
                if (!bFirstPoint)
                {
                  ((DisplacePoint) line1._arrCoords.get(i))._iReferenceLine = _lstRefsNoCross.size() - 1;
                  bFirstPoint = true;
                }
              }
            }
          }
        }
      }
    }


    /**
     * Averages, with equal weight per line, the mean segment length of each line divided by 10,
     * and never returns less than 1.0.
     */
    protected double gn_abtast_dichte()
    {
        double ges_laenge, dichte_sum, dichte;
        int dichte_anz, unterteilung;

        dichte_sum = 0.0;
        dichte = 0.0;
        dichte_anz = 0;
        unterteilung = 10;
        Iterator iter = _lstLines.iterator();
        while (iter.hasNext())
        {
            DisplaceObject line1 = (DisplaceObject) iter.next();

            ges_laenge = 0.0;
            dichte = 0.0;

            for (int i = 1; i < line1._arrCoords.size(); i++)
            {
                ges_laenge += ((DisplacePoint) line1._arrCoords.get(i))._coordCur.distance(
                    ((DisplacePoint) line1._arrCoords.get(i - 1))._coordCur);
            }
            dichte += ges_laenge / (line1._arrCoords.size() - 1) / unterteilung;
            dichte_sum += dichte;
            dichte_anz++;
        }
        dichte = dichte_sum / dichte_anz;
        // With a spacing of at least 1, gn_ww takes at most about one sample per length unit of a
        // segment.
        if (dichte < 1.0) dichte = 1.0;

        return dichte;
    }


    /**
     * Sums over the vertex's unflagged pairings: each segment is sampled at zahl-1 evenly spaced
     * interior points, and each sample within hc of coordP adds 1 - S/hc. Segment ends are not
     * sampled, so the energy grows with closeness and with the number of samples, that is with
     * segment length.
     */
    public double gn_ww(DisplaceObject obj1, int iPt1, Coordinate coordP)
    {
        DisplaceObject obj2;
        Coordinate coordL1, coordL2;
        int iPt2;
        double energie=0.0, l_2, l0_2, l1_2, delta_t;
        double hc, S, S_2;
        int zahl;
        DisplaceRef ref_tmp;

        for (int k = 0; k < ((DisplacePoint) obj1._arrCoords.get(iPt1))._nRefCountLine; k++)
        {
            ref_tmp = (DisplaceRef)_lstRefsNoCross.get(((DisplacePoint) obj1._arrCoords.get(iPt1))._iReferenceLine + k);
            obj2 = ref_tmp._obj;
            iPt2 = ref_tmp._iPt;
            coordL1 = ((DisplacePoint) obj2._arrCoords.get(iPt2 - 1))._coordCur;
            coordL2 = ((DisplacePoint) obj2._arrCoords.get(iPt2))._coordCur;
            hc = gn_hc(obj1, obj2);
            l_2 = Math.pow(coordL1.x - coordL2.x, 2.0) + Math.pow(coordL1.y - coordL2.y, 2.0);
            l0_2 = Math.pow(coordL1.x - coordP.x, 2.0) + Math.pow(coordL1.y - coordP.y, 2.0);
            l1_2 = Math.pow(coordL2.x - coordP.x, 2.0) + Math.pow(coordL2.y - coordP.y, 2.0);
            // sample the segment and sum up the energy of the samples closer than hc
            zahl = (int) (Math.sqrt(l_2) / _dSampleDistance);
            // zahl = 1 leaves the loop below empty, so segments shorter than twice the sample
            // spacing add no energy.
            if (zahl < 1) zahl = 1;
            delta_t = 1.0 / zahl;
            for (int j = 1; j < zahl; j++)
            {
                // S² at t = j·delta_t expands |P - L1 - t(L2 - L1)|² as l²t² + (l1² - l0² - l²)t +
                // l0², e.g. L1 (0,0), L2 (10,0), P (5,3) at t = 0.5 gives 25 - 50 + 34 = 9, so S =
                // 3.
                S_2 = l_2 * Math.pow(delta_t * j, 2.0);
                S_2 += (l1_2 - l0_2 - l_2) * delta_t * j;
                S_2 += l0_2;
                // Rounding can make S_2 slightly negative when P lies on the segment; taking the
                // absolute value keeps sqrt defined.
                if (S_2 < 0)
                {
                    S_2 = Math.abs(S_2);
                }
                S = Math.sqrt(S_2);
                if (S <= hc)
                {
                    // e.g. hc 8 and S 2 add 0.75; a sample exactly hc away adds 0.
                    energie += 1.0 - S / hc;
                }
            }
        }
        return energie;
    }


    /**
     * Takes the largest 1 - d/hc over the unflagged pairings, d being the distance returned by
     * GMdist_to_segment, so the result stays between 0 and 1 whatever the segment lengths or the
     * number of pairings.
     */
    public double gn_ww_proj(DisplaceObject obj1, int iPt1, Coordinate coordP)
    {
        Coordinate coordL1, coordL2;
        int iPt2;
        double energie=0.0;
        double energie_tmp = 0.0;
        double proj = 0.0;
        double hc;
        DisplaceRef ref_tmp;
        DisplaceObject obj2;

        for (int k = 0; k < ((DisplacePoint) obj1._arrCoords.get(iPt1))._nRefCountLine; k++)
        {
            ref_tmp = (DisplaceRef)_lstRefsNoCross.get(((DisplacePoint) obj1._arrCoords.get(iPt1))._iReferenceLine + k);
            obj2 = ref_tmp._obj;
            iPt2 = ref_tmp._iPt;
            coordL1 = ((DisplacePoint) obj2._arrCoords.get(iPt2 - 1))._coordCur;
            coordL2 = ((DisplacePoint) obj2._arrCoords.get(iPt2))._coordCur;
            proj = GManalyse2D.GMdist_to_segment(coordP, coordL1, coordL2, 0);
            hc = gn_hc(obj1, obj2);
            if (proj <= hc)
            {
                energie_tmp = 1.0 - proj / hc;
                if (energie_tmp > energie) energie = energie_tmp;
            }
        }
        return energie;
    }


    /**
     * Applies the same deformable test as the main loop, so a vertex is measured with the energy
     * its mover uses.
     */
    public double gn_energie(DisplaceObject line1, int iPt1, Coordinate coordP)
    {
        double dEnergy = 0.0;
        if (line1._bDeformable != null && line1._bDeformable.booleanValue() && line1._arrCoords.size() >= _nMinCoords)
            dEnergy = gn_ww(line1, iPt1, coordP);
        else dEnergy = gn_ww_proj(line1, iPt1, coordP);
        return dEnergy;
    }


    /**
     * Also stores each vertex's energy in _dEExtern, so the cache matches the current positions of
     * all lines afterwards.
     */
    protected double gn_e_ges()
    {
        double dEnergy = 0.0;
        Iterator iter = _lstLines.iterator();
        while (iter.hasNext())
        {
            DisplaceObject line1 = (DisplaceObject) iter.next();
            for (int i = 0; i < line1._arrCoords.size(); i++)
            {
                ((DisplacePoint) line1._arrCoords.get(i))._dEExtern =
                    gn_energie(line1, i, ((DisplacePoint) line1._arrCoords.get(i))._coordCur);
                dEnergy += ((DisplacePoint) line1._arrCoords.get(i))._dEExtern;
            }
        }
        return dEnergy;
    }


    /**
     * Solves (K + δI)·u_new = u_old + w·g for the offsets u of the interior vertices from
     * _coordNull, K being the band from α and β, g a forward-difference estimate of the energy
     * decrease per unit step and w the energy ratio; x and y share one Cholesky factor. The first
     * and last _nBorderVertices vertices are left in place. Needs _dEExtern computed at _coordCur,
     * which the main loop does just before, and throws when the factor cannot be formed.
     */
    protected void gn_variat(DisplaceObject obj) throws Exception
    {
        Coordinate coordTmp = new Coordinate();

        double alpha = 1.0;
        double beta = 1.0;
        double delta = 1.0;
        int rand = _nBorderVertices;
        
        
        // e.g. 12 vertices with 2 border vertices give 8 unknowns; no unknowns leave the line
        // unchanged.
        int anzahl = obj._arrCoords.size() - 2 * rand;
        if (anzahl < 0) return;

        // With α = β = δ = 1 each full row reads 1, -5, 9, -5, 1; only the lower half is stored.
        double a = 2.0 * alpha + 6.0 * beta;
        double b = -1.0 * alpha - 4.0 * beta;
        double c = beta;

        // band matrix stored as packed lower triangle
        if (obj._matA == null) obj._matA = new double[anzahl * (anzahl + 1) / 2];
        // Entry (n, m) with m ≤ n, counted from 1, sits at (n-1)n/2 + m-1, e.g. row 3, column 2 at
        // 4; 8 unknowns need 36 slots. Rebuilt on each call because the decomposition overwrites
        // it.
        for (int n = 1; n <= anzahl; n++)
        {
            for (int m = 1; m <= n; m++)
            {
                if (m == n) obj._matA[(n - 1) * n / 2 + (m - 1)] = a + delta;
                else if (m == n - 1) obj._matA[(n - 1) * n / 2 + (m - 1)] = b;
                else if (m == (n - 2)) obj._matA[(n - 1) * n / 2 + (m - 1)] = c;
                else obj._matA[(n - 1) * n / 2 + (m - 1)] = 0.0;
            }
        }
        // Cholesky decomposition
        for (int m = 1; m <= anzahl; m++)
        {
            double sum = 0.0;
            for (int k = 1; k <= m - 1; k++)
            {
                sum += Math.pow(obj._matA[(m - 1) * m / 2 + (k - 1)], 2.0);
            }
            // A zero or negative pivot throws; execute catches it and returns false.
            if (obj._matA[(m - 1) * m / 2 + (m - 1)] - sum <= 0.0)
                throw new Exception("Band matrix is not positive definit.");
            obj._matA[(m - 1) * m / 2 + (m - 1)] =
                Math.sqrt(obj._matA[(m - 1) * m / 2 + (m - 1)] - sum);
            // Below the diagonal, L(n,m) = (A(n,m) - Σ L(m,k)·L(n,k)) / L(m,m), written over
            // A(n,m).
            for (int n = m + 1; n <= anzahl; n++)
            {
                sum = 0.0;
                for (int k = 1; k <= m - 1; k++)
                {
                    sum += obj._matA[(m - 1) * m / 2 + k - 1] * obj._matA[(n - 1) * n / 2 + k - 1];
                }
                obj._matA[(n - 1) * n / 2 + (m - 1)] -= sum;
                obj._matA[(n - 1) * n / 2 + (m - 1)] /= obj._matA[(m - 1) * m / 2 + (m - 1)];
            }
        }

        double dx = _dCoordinateStepVariation;
        double dy = _dCoordinateStepVariation;

        // right hand side: current offset plus the numerical gradient of the external energy
        if (obj._matXRight == null) obj._matXRight = new double[anzahl];
        if (obj._matYRight == null) obj._matYRight = new double[anzahl];
        for (int m = 1; m <= anzahl; m++)
        {
            obj._matXRight[m - 1] = ((DisplacePoint) obj._arrCoords.get(m - 1 + rand))._coordCur.x;
            obj._matYRight[m - 1] = ((DisplacePoint) obj._arrCoords.get(m - 1 + rand))._coordCur.y;
 
            obj._matXRight[m - 1] -= ((DisplacePoint) obj._arrCoords.get(m - 1 + rand))._coordNull.x;
            obj._matYRight[m - 1] -= ((DisplacePoint) obj._arrCoords.get(m - 1 + rand))._coordNull.y;

            coordTmp.setCoordinate(((DisplacePoint) obj._arrCoords.get(m - 1 + rand))._coordCur);
            coordTmp.x += dx;
            // E(current) - E(current + dx) is positive when a step in +x lowers the energy, so the
            // weighted quotient moves the vertex that way; gn_ww matches gn_energie for every line
            // that reaches here.
            double h_ex = ((DisplacePoint) obj._arrCoords.get(m - 1 + rand))._dEExtern -
                gn_ww(obj, m - 1 + rand, coordTmp);
            // The x probe is undone first so that the y probe moves in y only.
            coordTmp.x -= dx;
            coordTmp.y += dy;
            double h_ey = ((DisplacePoint) obj._arrCoords.get(m - 1 + rand))._dEExtern -
                gn_ww(obj, m - 1 + rand, coordTmp);
            obj._matXRight[m - 1] += _dRatioInternExternEnergy * h_ex / dx;
            obj._matYRight[m - 1] += _dRatioInternExternEnergy * h_ey / dy;
        }

        // forward substitution
        for (int m = 1; m <= anzahl; m++)
        {
            // Forward pass solving L·z = b in place in the right-hand arrays.
            double dSumX = 0.0;
            double dSumY = 0.0;
            for (int n = 1; n <= m - 1; n++)
            {
                dSumX += obj._matXRight[n - 1] * obj._matA[(m - 1) * m / 2 + (n - 1)];
                dSumY += obj._matYRight[n - 1] * obj._matA[(m - 1) * m / 2 + (n - 1)];
            }
            obj._matXRight[m - 1] -= dSumX;
            obj._matXRight[m - 1] /= obj._matA[(m - 1) * m / 2 + (m - 1)];
            obj._matYRight[m - 1] -= dSumY;
            obj._matYRight[m - 1] /= obj._matA[(m - 1) * m / 2 + (m - 1)];
        }
        // backward substitution
        for (int m = anzahl; m >= 1; m--)
        {
            // Backward pass solving Lᵀ·u = z; Lᵀ(m,n) is read as L(n,m) from row n.
            double dSumX = 0.0;
            double dSumY = 0.0;
            for (int n = anzahl; n >= m + 1; n--)
            {
                dSumX += obj._matXRight[n - 1] * obj._matA[(n - 1) * n / 2 + (m - 1)];
                dSumY += obj._matYRight[n - 1] * obj._matA[(n - 1) * n / 2 + (m - 1)];
            }
            obj._matXRight[m - 1] -= dSumX;
            obj._matXRight[m - 1] /= obj._matA[(m - 1) * m / 2 + (m - 1)];
            obj._matYRight[m - 1] -= dSumY;
            obj._matYRight[m - 1] /= obj._matA[(m - 1) * m / 2 + (m - 1)];
        }
        // The solution is an offset, so each new position is the original plus it, not the current
        // position plus it.
        for (int m = 1; m <= anzahl; m++)
        {
            ((DisplacePoint) obj._arrCoords.get(m - 1 + rand))._coordOld.setCoordinate(
                ((DisplacePoint) obj._arrCoords.get(m - 1 + rand))._coordCur);
    
            ((DisplacePoint) obj._arrCoords.get(m - 1 + rand))._coordCur.setCoordinate(
                ((DisplacePoint) obj._arrCoords.get(m - 1 + rand))._coordNull);
            ((DisplacePoint) obj._arrCoords.get(m - 1 + rand))._coordCur.x += obj._matXRight[m - 1];
            ((DisplacePoint) obj._arrCoords.get(m - 1 + rand))._coordCur.y += obj._matYRight[m - 1];
        }
    }


    /**
     * For each vertex, tries eight moves of one step (four axis and four diagonal) from its
     * pass-start position and keeps the one with the lowest projection energy, provided it beats
     * the cached energy; otherwise the vertex stays. The cached energy must come from gn_ww_proj,
     * as the main loop ensures for lines routed here.
     */
    protected void gn_greedy(DisplaceObject line1)
    {
        double x_move, y_move, verd_tmp, schritt_w;
        Coordinate coordTmp = new Coordinate();
        schritt_w = 0.1;

        // e.g. width 4 and minimum distance 1 give a step of 0.5. At least one of the two must be
        // set, since the last branch unboxes _dMinDist.
        if (line1._dSigWidth != null && line1._dMinDist != null) schritt_w *= line1._dSigWidth + line1._dMinDist; 
        else if (line1._dSigWidth != null) schritt_w *= line1._dSigWidth;
        else schritt_w *= line1._dMinDist;
        // Vertices are updated in turn, so when a line is paired with its own segments, vertices
        // moved earlier in this loop already count for later ones.
        for (int i = 0; i < line1._arrCoords.size(); i++)
        {
            x_move = 0.0;
            y_move = 0.0;
            ((DisplacePoint) line1._arrCoords.get(i))._coordOld.setCoordinate(((DisplacePoint) line1._arrCoords.get(i))._coordCur);
            // try the eight neighbouring positions and keep the one with the lowest energy
            for (int l = 0; l < 8; l++)
            {
                switch (l)
                {
                    case 0:
                    {
                        x_move = schritt_w;
                        y_move = 0.0;
                        break;
                    }
                    case 1:
                    {
                        x_move = 0.0;
                        y_move = schritt_w;
                        break;
                    }
                    case 2:
                    {
                        x_move = schritt_w * -1.0;
                        y_move = 0.0;
                        break;
                    }
                    case 3:
                    {
                        x_move = 0.0;
                        y_move = schritt_w * -1.0;
                        break;
                    }
                    case 4:
                    {
                        x_move = schritt_w;
                        y_move = schritt_w;
                        break;
                    }
                    case 5:
                    {
                        x_move = schritt_w * -1.0;
                        y_move = schritt_w;
                        break;
                    }
                    case 6:
                    {
                        x_move = schritt_w * -1.0;
                        y_move = schritt_w * -1.0;
                        break;
                    }
                    case 7:
                    {
                        x_move = schritt_w;
                        y_move = schritt_w * -1.0;
                        break;
                    }
                }
                // Every trial starts from the saved position, not from the best move so far, so
                // moves never add up within one call.
                coordTmp.setCoordinate(((DisplacePoint) line1._arrCoords.get(i))._coordOld);
                coordTmp.x += x_move;
                coordTmp.y += y_move;
                verd_tmp = gn_ww_proj(line1, i, coordTmp);
                // The strict comparison keeps the first of equal candidates, and updating
                // _dEExtern makes later trials compete against the best found so far.
                if (verd_tmp < ((DisplacePoint) line1._arrCoords.get(i))._dEExtern)
                {
                    ((DisplacePoint) line1._arrCoords.get(i))._coordCur.setCoordinate(coordTmp);
                    ((DisplacePoint) line1._arrCoords.get(i))._dEExtern = verd_tmp;
                }
            }
        }
    }


    /**
     * Spacing threshold for a pair: half of each signature width plus the larger minimum distance,
     * a null value counting as 0. e.g. widths 4 and 6 with minimum distances 1 and 3 give 2 + 3 +
     * 3 = 8.
     */
    public double gn_hc(DisplaceObject obj1, DisplaceObject obj2)
    {
        double dHc = 0;

        if (obj1._dSigWidth != null) dHc += obj1._dSigWidth.doubleValue() / 2.0;
        if (obj2._dSigWidth != null) dHc += obj2._dSigWidth.doubleValue() / 2.0;
        dHc += (Math.max(obj1._dMinDist == null ? 0.0 : obj1._dMinDist.doubleValue(),
            obj2._dMinDist == null ? 0.0 : obj2._dMinDist.doubleValue()));
        return dHc / 1.0;
    }
}
