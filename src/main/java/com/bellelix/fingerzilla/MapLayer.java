/*
 * Builds a tile map from a little-endian asset file and adds the ground tiles and building sprites
 * it describes as children of this layer. The file holds a version int, a column count and half
 * the row count, then one definition hash per ground cell followed by one per building cell.
 * Buildings flagged as path nodes are also listed by sub tag, and pathFromCoordA runs an A* search
 * over the staggered grid, reading walkability through getAdjacentEmptyGroundTiles and caching
 * each result by coordinate pair. A coarse collision grid of buildings, plus lists of walking and
 * flying people, serves touch hit tests. Touch handlers drag the map through the parent MapScene,
 * and the scheduled moveToDestination keeps it sliding with decaying inertia after release; the
 * static stPathNodes scratch grid is shared by every instance and rewritten by each uncached
 * search, so searches cannot overlap.
 */
package com.bellelix.fingerzilla;

import android.util.Log;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Vector;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.protocols.CCTouchDelegateProtocol;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.utils.Assets;

import com.bellelix.fingerzilla.PathNode.EPathState;
import com.bellelix.fingerzilla.Tile.TILE_FLAGS;
import com.google.common.io.LittleEndianDataInputStream;

/**
 * The ground tiles
 */
class MapLayer extends C2DLayerCull implements CCTouchDelegateProtocol
{
    /**
     * Bounds of the m_setCollide grid, which is indexed in collision cells one base tile wide and
     * one base tile high; localGetBoxes clamps its cell indices to 99 so they stay inside it.
     */
    static final int MAX_MAP_ROWS                   = 100;
    static final int MAX_MAP_COLUMNS                = 100;

    /**
     * Indexed [column][row] like every grid here; a cell is null where addTileSprite produced no
     * tile, as with a hash that matches no definition.
     */
    private Tile[][] mGroundGrid;
    /**
     * Null where a cell has no building, its hash is unknown, or a locked building had no
     * fallback.
     */
    private Building[][] mBuildingGrid;
    /**
     * Twice the row value stored in the file: each band of tiles is split into an even row and a
     * staggered odd row, as getMapTileColumnAndRow and getAdjacentGroundTiles both assume.
     */
    int mRows;
    int mColumns;

    // Node stuff...
    enum ENodeType 
    {
        /**
         * Selection mode for getRandomPathNodeOfType: ENT_ANY takes any node, ENT_END only nodes
         * flagged TF_NODE_END, and any other value, ENT_START included, takes nodes without that
         * flag.
         */
        ENT_ANY,
        ENT_START,
        ENT_END,
        
        NUM_ENT_TYPES,
    }
    
    // These are used during the pathing algorithm
    static final int        MAX_PATH_NODES      = 100;
    /**
     * Scratch state for the A* search, allocated as [mColumns][mRows] by the constructor; being
     * static, it is shared by all instances and sized by whichever layer was constructed last.
     */
    static PathNode[][]     stPathNodes;
    
    CCSpriteFrameCache mFrameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
    /**
     * Walking people, searched by getPersonTouched and getPersonAt.
     */
    ArrayList<Person> m_aPeople = new ArrayList<Person>(32);
    /**
     * People added as Flying instances; getPersonTouched searches them only when asked for flying
     * targets, and getPersonAt never does.
     */
    ArrayList<Person> m_aFlying = new ArrayList<Person>(10);
    
    // Buildings per collision cell
    Vector<Building>[][] m_setCollide = new Vector[MAX_MAP_COLUMNS][MAX_MAP_ROWS];
    /**
     * Every building accepted by addPathNode, in load order (column by column); getPathNode with a
     * null type indexes this list and getFirstPathNodeForFlag scans it in that order.
     */
    ArrayList<Building> m_arrAllPathNodes = new ArrayList<Building>(16);
    /**
     * Maps a path node's sub tag to the list of nodes carrying it; filled only by addPathNode.
     */
    Dictionary m_dictCanPath = new Dictionary();
    /**
     * Maps MapCoord.makeNamedPair keys to the path lists returned by pathFromCoordA. This class
     * only adds entries, so any result, including an empty one from a failed search, is reused for
     * later requests with the same pair.
     */
    Dictionary m_dictCachedPaths = new Dictionary();
    
    /**
     * Loads missions/<strFilename>. On a version other than 1 it logs and returns before building
     * any grid or scheduling moveToDestination; on an IOException it prints the trace and keeps
     * whatever was built. fSimpleOnly selects image-only ground tiles and is also handed to Tile
     * as a static setting.
     */
    public MapLayer(String strFilename, boolean fSimpleOnly) 
    {
        super();
        
        // Lets the cocos2d touch system deliver the ccTouches callbacks below to this layer.
        this.setIsTouchEnabled(true);
        // Set before any tile is made, since addTileSprite reads it to choose between the full and
        // image-only paths.
        m_fSimpleOnly = fSimpleOnly;
        
        //
        // Tile gets a static "low def" flag
        //
        Tile.setLowDef(fSimpleOnly);
        
        try
        {
            InputStream stream = Assets.getAsset("missions/" + strFilename);
            // Every value in the map file is read as a 4-byte little-endian int.
            LittleEndianDataInputStream mapFile = new LittleEndianDataInputStream(stream);
            
            // Only version 1 is understood; the layout read below is that version's.
            int nFileVer = mapFile.readInt();
            if (nFileVer != 1)
            {
                Log.e("FZ", "Map file version unrecognized: " + nFileVer);
                return;
            }
            
            //
            // Establish map size
            //
            mColumns = mapFile.readInt();
            // The file stores the band count, and doubling gives the staggered row count: a file
            // value of 10 yields mRows of 20, so each grid section then reads 20 values per
            // column.
            mRows = mapFile.readInt() * 2;
            // One PathNode per cell, created once here and reset before each search by
            // clearMovementMapToDestination.
            stPathNodes = new PathNode[mColumns][mRows];
            for (int nColumn = 0; nColumn < mColumns; nColumn++)
            {
                for (int nRow = 0; nRow < mRows; nRow++)
                {
                    stPathNodes[nColumn][nRow] = new PathNode();
                }
            }
            
            //
            // Create the ground grid
            //
            mGroundGrid = new Tile[mColumns][mRows];
            for (int nColumn = 0; nColumn < mColumns; nColumn++)
            {
                for (int nRow = 0; nRow < mRows; nRow++)
                {
                    // Cells are read column by column (all rows of column 0, then column 1), and
                    // the whole ground section precedes the building section, so these loops must
                    // keep this order to stay aligned with the file.
                    int nDefHash = mapFile.readInt();
                    // Ground tiles share Z order 0; buildings below get per-coordinate orders from
                    // Building.getZForCoord.
                    Tile tileGround = addTileSprite(nColumn, nRow, 0, nDefHash);
                    mGroundGrid[nColumn][nRow] = tileGround;
                }
            }
    
            //
            // Create the buildings grid
            //
            mBuildingGrid = new Building[mColumns][mRows];
            for (int nColumn = 0; nColumn < mColumns; nColumn++)
            {
                for (int nRow = 0; nRow < mRows; nRow++)
                {
                    // A hash with no definition leaves the cell without a building, though the
                    // value is still consumed from the stream.
                    int nDefHash = mapFile.readInt();
    
                    MapCoord coordBuilding = MapCoord.make(nColumn, nRow);
                    int nZOrder = Building.getZForCoord(coordBuilding);
                    Building newBuilding = addBuildingSprite(nColumn, nRow, nZOrder, nDefHash);
                    mBuildingGrid[nColumn][nRow] = newBuilding;
                    if (newBuilding != null)
                    {
                        // Path-node buildings are registered for pathing and keep the stage they
                        // were created with; only other buildings get the ruined or final stage
                        // below.
                        if (newBuilding.testFlag(TILE_FLAGS.TF_NODE))
                        {
                            addPathNode(newBuilding);
                            
                            // Invisible??
                            if (newBuilding.testFlag(TILE_FLAGS.TF_INVISIBLE))
                            {
                                // Invisible nodes are hidden but stay registered, so paths can
                                // still start or end at them.
                                newBuilding.setVisible(false);
                            }
                            else
                            {
                                // Hide any texts, labels, etc
                                if (newBuilding.getChildren() != null)
                                {
                                    // Visible nodes keep their sprite, but any C2DText children
                                    // are hidden.
                                    for (CCNode node : newBuilding.getChildren())
                                    {
                                        if (node instanceof C2DText)
                                        {
                                            C2DText text = (C2DText)node;
                                            text.setVisible(false);
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            // In a ruined map each building without TF_NO_RUIN gets a random
                            // damaged stage; otherwise every building shows its final stage.
                            if (GameLogic.m_fRuined)
                            {
                                if (!newBuilding.testFlag(TILE_FLAGS.TF_NO_RUIN))
                                {
                                    int nStages = newBuilding.getStageCount();
                                    if (nStages > 1)
                                    {
                                        // Picks a stage from 1 to count-1, never 0: with 4 stages,
                                        // 1.0 + random*3 spans 1.0 up to below 4.0 and truncates
                                        // to 1, 2 or 3. A building with a single stage keeps its
                                        // created stage.
                                        int nStage = (int)( 1.0+(Math.random()*(newBuilding.getStageCount()-1)) );
                                        newBuilding.setStage(nStage);
                                    }
                                }
                            }
                            else
                            {
                                // Not ruined!  Show the last stage...
                                int nChoice = newBuilding.getStageCount() - 1;
                                // With one stage this is stage 0, which
                                // getAdjacentEmptyGroundTiles does not treat as blocking; with
                                // more stages the final one is at least 1 and blocks movement.
                                newBuilding.setStage(nChoice);
                            }
                        }
                    }
                }
            }
            // Registers moveToDestination with this node's scheduler so inertia scrolling runs
            // every frame.
            schedule("moveToDestination");
            // The stream is closed only on this successful path.
            stream.close();
        }
        catch (IOException e)
        {
            // A read failure leaves the grids partly filled, with cells after the failure still
            // null.
            e.printStackTrace();
        }
    }

    /**
     * The row count returned is the doubled, staggered count.
     */
    MapCoord getMapSize()
    {
        return MapCoord.make(mColumns, mRows);
    }
    
    /**
     * No bounds check: callers pass a coordinate inside the grid, which getGround ensures by
     * filtering undefined results first.
     */
    Tile getGroundByCoord(MapCoord coordTile)
    {
        return mGroundGrid[coordTile.column][coordTile.row];
    }
    
    /**
     * Takes a position in this layer's coordinates and returns null when the point falls outside
     * the map.
     */
    Tile getGround(CGPoint position)
    {
        MapCoord coord = getMapTileColumnAndRow(position);
        return coord.isUndefined() ? null : getGroundByCoord(coord);
    }
    
    /**
     * Coordinates at or past the grid size give null; only the upper bounds are tested, so callers
     * pass non-negative values.
     */
    Building getBuildingByCoord(MapCoord coordBuilding)
    {
        Building building = null;
        if ( (coordBuilding.column < mColumns) && (coordBuilding.row < mRows))
        {
            building = mBuildingGrid[coordBuilding.column][coordBuilding.row];
        }
        
        return building;
    }
    
    /**
     * Read by addTileSprite; when true, ground tiles carry only their image and are not tinted.
     */
    boolean m_fSimpleOnly = false;
    /**
     * Creates the ground tile for a cell from its definition hash, sets its map coordinate and
     * bottom-centre anchor, and adds it as a child. Returns null, adding nothing, when the hash
     * matches no definition.
     */
    Tile addTileSprite(int nColumn, int nRow, int nZOrder, int nDefHash)
    {
        Tile newTile = null;
        Dictionary dictDef = DefsManager.getDefByHash(nDefHash);
        if (dictDef != null)
        {
            if (!m_fSimpleOnly)
            {
                // Full path: the definition is expected to build a Tile, which is then tinted with
                // the spawn colour from GameLogic.
                newTile = (Tile)DefsManager.createFromDefinition(dictDef);
                
                // Tint the damn thing
                newTile.setColor(GameLogic.m_colorSpawn);
            }
            else
            {
                // Image-only path: a plain Tile loads just the image from the definition and gets
                // no tint.
                newTile = new Tile();
                newTile.initImageOnlyFromDefinition(dictDef);
            }

            if (newTile != null)
            {
                newTile.setMapCoord(MapCoord.make(nColumn, nRow));
                // Anchoring at the bottom centre makes the node position mark the base of the tile
                // image.
                newTile.setAnchorPoint(0.5f, 0);
                addChild(newTile, nZOrder);
            }
        }
        
        return newTile;
    }
    
    /**
     * Creates a building for a cell, picking a random alternate definition and walking the
     * fallback chain while the chosen definition is locked. Returns null when the hash is unknown,
     * when a locked definition has no fallback, or when creation yields nothing.
     */
    Building addBuildingSprite(int nColumn, int nRow, int nZOrder, int nDefHash)
    {
        Building newTile = null;
        Dictionary dictDef = DefsManager.getDefByHash(nDefHash);
        if (dictDef != null)
        {
            // Does this have a list of alternates??  If so, choose one at random.
            dictDef = DefsManager.getRandomAltDef(dictDef);
            if (dictDef == null)
            {
                Log.d("FZ", "Warning! Illegal alt for building!");
            }
            
            //
            // See if the buildable is locked or not.
            // If the guy is locked, check all fallbacks until either
            // one is unlocked, or we're told to skip the building entirely.
            //
            String strDefName = DefsManager.getNameByDef(dictDef);
            // Fallback walk: if A is locked and falls back to B, B is tried next; if B is unlocked
            // the loop ends and B is built. A definition whose fallback is itself ends the loop
            // and is built even though it is locked.
            while (!MainActivity.isDefUnlocked(strDefName))
            {
                // See if there's a fallback...
                Dictionary dictFallback = DefsManager.getFallbackDef(dictDef);
                if (dictFallback == null)
                {
                    // No fallback, skip this building
                    return newTile;
                }
                else if (dictDef == dictFallback)
                {
                    // Same as original, so treat it like skipping (end the loop)
                    break;
                }
                dictDef = dictFallback;
                strDefName = DefsManager.getNameByDef(dictDef);
            }
            
            if (dictDef != null)
            {
                // Only a created building with m_fRequired counts toward
                // GameLogic.m_nTotalBuildings, so skipped cells do not raise the mission total.
                newTile = (Building)DefsManager.createFromDefinition(dictDef);
                if (newTile != null)
                {
                    newTile.setMapCoord(MapCoord.make(nColumn, nRow));
                    newTile.setAnchorPoint(0.5f, 0);
                    newTile.setColor(GameLogic.m_colorSpawn);
                    addChild(newTile, nZOrder);
                    
                    // Is this required to go to the next mission?
                    if (newTile.m_fRequired)
                        GameLogic.m_nTotalBuildings++;
                }
            }
        }
        
        return newTile;
    }

    /**
     * Registers a person at a map coordinate, choosing the list by type. Flying people have their
     * coordinate-based Z order multiplied by 100, so for positive base orders they draw above
     * walkers; a base order of 3, for example, becomes 300.
     */
    void addPerson(Person personNew, MapCoord coord)
    {
        // Add to the proper list
        int nZOrder = personNew.getZOrderForCoord(coord);
        if (personNew instanceof Flying)
        {
            nZOrder *= 100;
            m_aFlying.add(personNew);
        }
        else
        {
            m_aPeople.add(personNew);
        }
        addChild(personNew, nZOrder);
        
        // Set after addChild; the Z order above came from the coordinate argument, not from this
        // call.
        personNew.setMapCoord(coord);
    }
    
    
    /**
     * Hit-tests people against a touch given in parent coordinates, subtracting this layer's
     * position to make it layer-local. Returns the first living person, in list order, whose
     * squish rectangle contains the point, or null; overlapping figures are resolved by insertion
     * order, not by drawing order.
     */
    Person getPersonTouched(CGPoint posTouch, boolean fForFlying)
    {
        Person                  personTouched = null;
        CGPoint                 posCheck = CGPoint.ccpSub(posTouch, getPosition());
        
        ArrayList<Person> arrVictims = m_aPeople;
        if (fForFlying)
        {
            arrVictims = m_aFlying;
        }
        
        for (Person personTest : arrVictims)
        {
            // If dead, continue...
            if (personTest.m_nHitsToKill < 1) {
                continue;
            }
            
            CGRect rectBounding;
            
            rectBounding = personTest.getRectSquish();
            // The squish rectangle is relative to the person, so its origin is shifted by the
            // person's position before the containment test.
            rectBounding.origin = CGPoint.ccpAdd(personTest.getPosition(), rectBounding.origin);
            if (CGRect.containsPoint(rectBounding, posCheck))
            {
                personTouched = personTest;
                break;
            }
        }
        
        return personTouched;
    }
    

    /**
     * Finds the building under a touch by looking only at the collision cell containing the point,
     * then testing each candidate's bounding box inclusively. Of all boxes containing the point,
     * the one with the highest Z order wins; on equal Z the earlier entry in the cell's list is
     * kept.
     */
    Building getBuildingTouchedV2(CGPoint posTouch)
    {
        Building buildingTouched = null;
        
        // position_ is this node's own position, so the point becomes layer-local, the same space
        // as the bounding boxes.
        CGPoint ptCollideOffset = CGPoint.ccpSub(posTouch, position_);
        MapCoord coordCollision = getCollisionCoordForPoint(ptCollideOffset);
        // Truncation toward zero maps slight overshoots to cell 0, so only points a full cell or
        // more left of or above the map origin give negative cells.
        if ((coordCollision.column < 0) || (coordCollision.row < 0)) {
            // Bad collision point!
            return buildingTouched;
        }
        
        // Cells never touched by addBuildingToCollision are still null.
        Vector<Building> setCollide = m_setCollide[coordCollision.column][coordCollision.row];
        if (setCollide == null) {
            // Nothing nearby...?
            return buildingTouched;
        }
        
        // Find the highest ZOrder guy that's touched
        CGRect rectCheck;
        for (Building buildingCheck : setCollide)
        {
            // Higher ZOrder check
            if ((buildingTouched == null) ||
                (buildingCheck.getZOrder() > buildingTouched.getZOrder()))
            {
                rectCheck = buildingCheck.getBoundingBox();
                if ( (ptCollideOffset.x >= rectCheck.origin.x) && 
                     (ptCollideOffset.x <= rectCheck.origin.x + rectCheck.size.width) &&
                     (ptCollideOffset.y >= rectCheck.origin.y) &&
                     (ptCollideOffset.y <= rectCheck.origin.y + rectCheck.size.height) )
                {
                    buildingTouched = buildingCheck;
                }
            }
        }
        return buildingTouched;
    }
    
    //-----------------------------------------------------------------------------------------
    class BoxBorders
    {
        /**
         * Inclusive collision-cell range of a building. Rows grow as y falls, so nTop holds the
         * larger row index and nBottom the smaller, and loops run from nBottom up to nTop.
         */
        int nTop;
        int nBottom;
        int nLeft;
        int nRight;
        
        public String toString()
        {
            return ("(" + nLeft + ", " + nTop + ") - (" + nRight + ", " + nBottom + ")");
        };
    };
    
    //-----------------------------------------------------------------------------------------
    BoxBorders localGetBoxes(Building buildingNode)
    {
        // Maps a building's bounding box to the collision cells it covers. The box is narrowed by
        // 100 on the left and right but widened by 100 at top and bottom before dividing by the
        // base tile size. Example with a 100 by 50 base tile: origin (250, -400) and size 300 by
        // 200 give columns 350/100 = 3 to 450/100 = 4 and rows (400-200-100)/50 = 2 to
        // (400+100)/50 = 10. Values below 0 become 0 and above 99 become 99; a box narrower than
        // 200 can end with nRight below nLeft, covering no cells.
        BoxBorders boxBuilding = new BoxBorders();
        
        // Figure out what collision boxes it occupies
        float flSquishIn = 100.f;
        CGRect rectBuilding = buildingNode.getBoundingBox();
        boxBuilding.nLeft = (int)Math.max(0, (rectBuilding.origin.x+flSquishIn) / Tile.getBaseWidth());
        boxBuilding.nLeft = Math.min(99, boxBuilding.nLeft);
        boxBuilding.nRight = (int)Math.max(0, (rectBuilding.origin.x+rectBuilding.size.width-flSquishIn) / Tile.getBaseWidth());
        boxBuilding.nRight = Math.min(99, boxBuilding.nRight);
        boxBuilding.nTop = (int)Math.max(0, (-rectBuilding.origin.y+flSquishIn) / Tile.getBaseHeight());
        boxBuilding.nTop = Math.min(99, boxBuilding.nTop);
        boxBuilding.nBottom = (int)Math.max(0, (-rectBuilding.origin.y-rectBuilding.size.height-flSquishIn) / Tile.getBaseHeight());
        boxBuilding.nBottom = Math.min(99, boxBuilding.nBottom);

        return boxBuilding;
    }
    
    //-----------------------------------------------------------------------------------------
    public MapCoord getMapTileColumnAndRow(CGPoint position)
    {
        // Picks the staggered map cell under a layer-local point. The point is flipped so y grows
        // downward, shifted by one tile height and half a tile width, then divided into rectangles
        // of one base tile each; a rectangle's middle diamond is row 2*nY, and its four corner
        // triangles belong to odd-row neighbours. Returns an undefined coordinate outside the map.
        MapCoord   pointResult = MapCoord.makeUndefined();
        CGPoint    point = CGPoint.make(position.x, position.y);
        float      flTileWidth = Building.getBaseWidth();
        float      flTileHeight = Building.getBaseHeight();

        float      flHalfWidth;
        float      flHalfHeight;
        int        nX;
        int        nY;
        int        nXActual;
        int        nYActual;
        int        nXOffset;
        int        nYOffset;
        float      flPercentX;
        float      flPercentY;
        
        point.y = -point.y;
        point.y += flTileHeight;
        point.x += flTileWidth / 2;

        // Int casts truncate toward zero, so points up to one tile left of or above the grid still
        // land in rectangle 0; the corner tests below may then push them to -1, which the final
        // check rejects.
        nX = (int)(point.x / flTileWidth);
        nY = (int)(point.y / flTileHeight);
        nXActual = nX;
        // Each rectangle spans two staggered rows, so its centre diamond sits on the even row.
        nYActual = nY * 2;

        // Constrain to the map bounds, allowing for some slop
        if ( (nX < 0) || (nX > mColumns) || (nY < 0) || (nY > mRows) )
        {
            // This first test is loose; exact bounds are enforced only by the final test after the
            // corner adjustment.
            return pointResult;
        }
        nXOffset = (int)(point.x - nX*flTileWidth);
        nYOffset = (int)(point.y - nY*flTileHeight);
        
        // Where are we within this tile?
        flPercentX = nXOffset / flTileWidth;
        flPercentY = nYOffset / flTileHeight;
        flHalfWidth = flTileWidth / 2;
        flHalfHeight = flTileHeight / 2;
        
        //
        // Which quadrant?
        //
        if (flPercentX < 0.5f)
        {
            // Left side
            float flXQuadrant = nXOffset;
            float flYQuadrant = nYOffset;
            float flXQuadrantPercent = flXQuadrant / flHalfWidth;
            float flYQuadrantPercent = flYQuadrant / flHalfHeight;
                
            if (flPercentY < 0.5f)
            {
                // TOP quadrant
                flYQuadrantPercent = flYQuadrant / flHalfHeight;
                // Top-left corner: the diamond edge is the line x% + y% = 1 measured in half-tile
                // units, so points before it belong to the odd row above, one column left. With a
                // 100 by 50 tile, offset (10, 5) gives 0.2 + 0.2 < 1 and moves to column nX-1, row
                // 2*nY-1.
                if ( (flXQuadrantPercent + flYQuadrantPercent) < 1.0f )
                {
                    // -1 X and -1 Y
                    --nXActual;
                    --nYActual;
                }
            }
            else
            {
                // BOTTOM
                flYQuadrantPercent = (flYQuadrant - flHalfHeight) / flHalfHeight;
                // Bottom-left corner: y is measured from the tile's middle, and points where x% is
                // below y% fall in the odd row below, one column left.
                if (flXQuadrantPercent < flYQuadrantPercent)
                {
                    // -1 X and +1 Y
                    --nXActual;
                    ++nYActual;
                }
            }
        }
        else
        {
            // Right side
            float flXQuadrant = nXOffset-flHalfWidth;
            // Worked example with a 100 by 50 tile: layer point (30, -10) becomes (80, 60), so
            // rectangle (0, 1) and row 2; offset (80, 10) lies on the right, and in the top half
            // x% = 30/50 = 0.6 exceeds y% = 10/25 = 0.4, giving column 0, row 1.
            float flYQuadrant = nYOffset;
            float flXQuadrantPercent = flXQuadrant / flHalfWidth;
            float flYQuadrantPercent = flYQuadrant / flHalfHeight;
                
            if (flPercentY < 0.5f)
            {
                // right TOP quadrant
                if (flXQuadrantPercent > flYQuadrantPercent)
                {
                    // -1 Y
                    --nYActual;
                }
            }
            else
            {
                // right BOTTOM quadrant
                flYQuadrantPercent = (flYQuadrant - flHalfHeight) / flHalfHeight;
                // Bottom-right corner: points past the line x% + y% = 1, with y measured from the
                // middle, belong to the odd row below in the same column.
                if (flXQuadrantPercent+flYQuadrantPercent > 1.0f)
                {
                    ++nYActual;
                }
            }
        }
        
        // Final constraint...
        if ( (nXActual >= 0) && (nXActual < mColumns) && 
             (nYActual >= 0) && (nYActual < mRows) )
        {
            // Whew, we passed!
            pointResult.column = nXActual;
            pointResult.row = nYActual;
        }
        
        return pointResult;
    }
    
    //-----------------------------------------------------------------------------------------
    // Given an image location (total, within-map pixel), what collision value do we check?
    MapCoord getCollisionCoordForPoint(CGPoint ptLocation)
    {
        // Converts a layer-local point to the m_setCollide cell holding it, using the same base
        // tile size as localGetBoxes so lookups match insertion; y is negated because the map
        // extends toward negative y. No bounds are applied here.
        MapCoord        coordCollide = new MapCoord();
        
        // Convert the passed in location into a column and row reference.
        coordCollide.column = (int)(ptLocation.x / Tile.getBaseWidth());
        coordCollide.row = (int)(-ptLocation.y / Tile.getBaseHeight());
        
        return coordCollide;
    }
    
    //-----------------------------------------------------------------------------------------
    // Returns the total number of collision tiles the node was added to
    int addBuildingToCollision(Building buildingNode)
    {
        // Adds the building to every cell in its localGetBoxes range and returns the number of
        // cells visited, or -1 for null. Example: columns 3 to 4 and rows 2 to 10 give 2 * 9 = 18.
        // Adding the same building twice stores it twice in each cell.
        int nCount = -1;
        if (buildingNode != null)
        {
            BoxBorders boxBuilding = localGetBoxes(buildingNode);
        
            // Flag each colliding tile that it occupies this...
            nCount = 0;
            for (int nColumn=boxBuilding.nLeft; nColumn <= boxBuilding.nRight; nColumn++)
            {
                for (int nRow = boxBuilding.nBottom; nRow <= boxBuilding.nTop; nRow++)
                {
                    ++nCount;
                    if (m_setCollide[nColumn][nRow] == null)
                    {
                        m_setCollide[nColumn][nRow] = new Vector<Building>();
                    }
                    
                    m_setCollide[nColumn][nRow].add(buildingNode);
                }
            }
        }
        return nCount;
    }
    
    //-----------------------------------------------------------------------------------------
    // Returns the total number of tiles the node was removed from
    int removeBuildingFromCollision(Building buildingNode)
    {
        // Removes one occurrence of the building from each cell in its current range and returns
        // the count of cells visited, including those with no list, or -1 for null. The range is
        // recomputed from the present bounding box, so this must run before the building moves or
        // resizes, otherwise entries remain in the old cells.
        int nCount = -1;
        if (buildingNode != null)
        {
            BoxBorders boxBuilding = localGetBoxes(buildingNode);
        
            // Remove it from each colliding tile it occupies...
            nCount = 0;
            for (int nColumn=boxBuilding.nLeft; nColumn <= boxBuilding.nRight; nColumn++)
            {
                for (int nRow = boxBuilding.nBottom; nRow <= boxBuilding.nTop; nRow++)
                {
                    ++nCount;
                    if (m_setCollide[nColumn][nRow] != null)
                    {
                        m_setCollide[nColumn][nRow].remove(buildingNode);
                    }
                }
            }
        }
        return nCount;
    }
    
    
    
    /**
     * Registers this layer with the touch dispatcher
     */
    @Override
    public void registerWithTouchDispatcher()
    {
        // Registers this layer with the shared dispatcher at priority 0 so the ccTouches callbacks
        // receive whole MotionEvents.
        System.out.println("CocosTestActivity: registerWithTouchDispatcher");
        
        CCTouchDispatcher.sharedDispatcher().addDelegate(this, 0);
    }
    
    /**
     * Reads MotionEvent.getActionIndex through reflection and returns -1 if the lookup or call
     * throws for any reason, such as the platform lacking the method; callers treat -1 as an
     * unknown index.
     */
    private int getTouchIndex(MotionEvent event)
    {
        Method method;
        int nIndex = -1;
        
        try
        {
            method = event.getClass().getMethod("getActionIndex");
            nIndex = (Integer)method.invoke(event);
        }
        catch (Exception e)
        {
            Log.d("Touch", "Exception - " + e);
        }
        
        return nIndex;
    }

    /**
     * Called when a touch actually begins!  This is per finger, so there may be several
     * of these without an associated "ended" event.
     */
    CGPoint previousLocation;
    /**
     * Handles a new pointer. previousLocation is kept in raw screen coordinates, not GL ones,
     * because ccTouchesMoved converts both it and the new point itself.
     */
    @Override
    public boolean ccTouchesBegan(MotionEvent event)
    {
        int nTouchCount = event.getPointerCount();
        int nTouchIndex = getTouchIndex(event);
        // Without a usable action index, a lone pointer is assumed to be index 0; with several
        // pointers the event is ignored, since the new finger cannot be told apart.
        if (nTouchIndex == -1)
        {
            // The getActionIndex call failed
            if (nTouchCount > 1)
                return true;
            nTouchIndex=0;
        }
            
        CGPoint touchPoint = CGPoint.make(event.getX(nTouchIndex), event.getY(nTouchIndex));
        CGPoint location = new CGPoint();
        // convertToGL turns the Android screen point into GL space, where y grows upward.
        CCDirector.sharedDirector().convertToGL(touchPoint.x, touchPoint.y, location);
        
        Log.d("Touch", "Pointer " + nTouchIndex + " began at " + location);

        GameScene sceneGame = MainActivity.getGameScene();
        if (sceneGame != null)
        {
            // Every new pointer, not just the first, is reported to the game scene.
            sceneGame.mapTouch(location);
        }
        
        // Special case: Halt scroll inertia on new touch
        m_fDoScroll = false;
        
        // Only pointer 0 sets the drag anchor; inertia was already stopped above for every new
        // touch.
        if (nTouchIndex == 0)
        {
            previousLocation = touchPoint;
            Log.d("Touch", "  Was controlling touch, so set our position.");
        }
        
        return true;
    }

    /**
     * Called when a touch has ended.  So which finger was it...?
     */
    @Override
    public boolean ccTouchesEnded(MotionEvent event) {        
        // Primary finger??
        if ( (event.getPointerCount() == 1) && (getTouchIndex(event) <= 0) )
        {
            // Inertia resumes only when the last remaining pointer lifts; an unknown index (-1)
            // counts as the primary one. The slide uses whatever ccTouchesMoved last stored.
            m_fDoScroll = true;
        }
        return true;
    }

    @Override
    public boolean ccTouchesCancelled(MotionEvent event)
    {
        // Returns false and leaves m_fDoScroll and previousLocation as they were.
        return false;
    }
    
    @Override
    public boolean ccTouchesMoved(MotionEvent event) 
    {
        CGPoint location;
        CGPoint prevLocation;
        
        // Moves reported for a secondary pointer are ignored; getX() and getY() below read pointer
        // 0.
        if (getTouchIndex(event) > 0)
        {
            // Bail, there are multiple touches
            return true;
        }
        
        CGPoint diff = CGPoint.zero();
        CGPoint touchLocation = CGPoint.make(event.getX(), event.getY());
        location = new CGPoint();
        CCDirector.sharedDirector().convertToGL(touchLocation.x, touchLocation.y, location);
        prevLocation = new CGPoint();
        // previousLocation stays null until pointer 0 has begun on this layer.
        if (previousLocation == null)
        {
            Log.e("FZ", "Missing previousLocation in MapLayer.ccTouchesMoved");
            return false;
        }
        CCDirector.sharedDirector().convertToGL(previousLocation.x, previousLocation.y, prevLocation);

        // Difference in GL space: a screen drag from (100, 200) to (110, 190) gives diff (10, 10),
        // since GL y runs upward.
        diff.x = (location.x - prevLocation.x);
        diff.y = (location.y - prevLocation.y);

        // Skip movements that are too small or too large.
        // Otherwise it's unplayable
        float flDist = CGPoint.ccpLength(diff);
        // Small or large steps return before previousLocation is updated, so the next move is
        // measured from the same anchor: tiny moves accumulate until they pass 0.1, and after a
        // jump of more than 225 later moves keep being measured against the old point.
        if (flDist < 0.1f)
        {
            return true;
        }
        if (flDist > 15*15)
        {
            Log.d("Touch", "** Skipping movement, too large @ " + flDist);
            return true;
        }

        Log.d("Touch", "Moved primary touch at location " + location);
        Log.d("Touch", "  Distance moved is " + flDist);
        
        // Move the map position LITERALLY!
        CGPoint position = getPosition();
        // Dragging moves the map by exactly the finger's GL displacement, through the parent
        // MapScene.
        setMapPosition(position.x + diff.x, position.y + diff.y);
        
        // Remember the last movement for manna...er, inertia
        mScrollInertia = CGPoint.ccpSub(touchLocation, previousLocation);
        // Inertia is taken in screen space, so y is negated to match GL: the example drag above
        // stores (10, 10), the same as diff.
        mScrollInertia.y *= -1;

        // This kills off any pending auto-scroll...
        m_fDoScroll = false;
        
        // Raw screen point, matching how ccTouchesBegan stores it.
        previousLocation = touchLocation;
        return true;
    }

    /**
     * Per-tick offset applied by moveToDestination, in GL units.
     */
    CGPoint         mScrollInertia = CGPoint.zero();
    /**
     * True from release until the inertia decays; any new touch or drag clears it.
     */
    boolean         m_fDoScroll = false;
    
    
    //-----------------------------------------------------------------------------------------
    // We've tossed, now we keep sliding...
    public void moveToDestination(float dummy)
    {
        // While sliding, adds the inertia to the position and scales it by 0.75, stopping once its
        // length is 1 or less. A length of 8 moves 8, 6, 4.5, 3.375, 2.53, 1.90, 1.42 and 1.07,
        // about 28.8 units over 8 ticks, then stops at 0.80. The elapsed-time argument is unused,
        // so the slide is per frame, not per second.
        if (m_fDoScroll)
        {
            if (CGPoint.ccpLength(mScrollInertia) > 1)
            {
                CGPoint ptNew = CGPoint.ccpAdd(getPosition(), mScrollInertia);
                setMapPosition(ptNew.x, ptNew.y);
                mScrollInertia = CGPoint.ccpMult(mScrollInertia, 0.75f);
            }
            else
            {
                m_fDoScroll = false;
            }
        }
    }
    
    //-----------------------------------------------------------------------------------------
    void setMapPosition(float flX, float flY)
    {
        // The parent must be a MapScene for the cast to succeed; with no parent the call does
        // nothing. The move is delegated to the scene's setMapPosition.
        MapScene sceneMap = (MapScene)getParent();
        if (sceneMap != null)
        {
            sceneMap.setMapPosition(flX, flY);
        }
    }
    
    //-----------------------------------------------------------------------------------------
    boolean addPathNode(Building buildingNode)
    {
        // Registers a path node in the master list and under its sub tag, creating the tag list on
        // first use. Null nodes and nodes with a null or empty sub tag are rejected with false;
        // duplicates are not checked, so a node added twice appears twice and is picked twice as
        // often.
        boolean  fSuccess = true;
        
        if ( (buildingNode == null) || (!(buildingNode instanceof Building)) )
        {
            Log.d("FZ", "MapLayer -- trying to add bad path node to lists.");
            fSuccess = false;
        }
        else if ( (buildingNode.m_strSubTag == null) || 
             (buildingNode.m_strSubTag.length() < 1) )
        {
            Log.d("FZ", "MapLayer -- trying to add path node with invalid subtag!");
            fSuccess = false;
        }
        else
        {
            // Add to master list
            m_arrAllPathNodes.add(buildingNode);
            
            // Add to the list by tag
            ArrayList<Building> arrTag = m_dictCanPath.getBuildingArray(buildingNode.m_strSubTag);
            if (arrTag == null)
            {
                arrTag = new ArrayList<Building>(8);
                m_dictCanPath.put(buildingNode.m_strSubTag, arrTag);
            }
            arrTag.add(buildingNode);
        }
        
        return fSuccess;
    }


    //-----------------------------------------------------------------------------------------
    int getNumPathNodesOfType(String strType)
    {
        // A null type counts all nodes; any other type must already have a list in m_dictCanPath,
        // since the size is read directly from it.
        int nCount = 0;
        
        if (strType == null)
        {
            // Anything goes
            nCount = m_arrAllPathNodes.size();
        }
        else
        {
            ArrayList<Building> arrType = m_dictCanPath.getBuildingArray(strType);
            nCount = arrType.size();
        }
        
        return nCount;
    }
    
    //-----------------------------------------------------------------------------------------
    // First path node whose ground tile has the given flag
    Building getFirstPathNodeForFlag(TILE_FLAGS eFlag)
    {
        // Scans all path nodes in load order and returns the first whose ground cell, looked up in
        // the game scene's movable layer, carries eFlag, or null. Requires a current GameScene.
        GameScene      sceneGame = MainActivity.getGameScene();
        MapLayer       layGround = sceneGame.mMovableLayer;
        Building       build;
        
        build = null;
        for (Building builtNode : m_arrAllPathNodes) 
        {
            Tile groundNode = layGround.getGroundByCoord(builtNode.getMapCoord());
            if (groundNode != null && groundNode.testFlag(eFlag))
            {
                build = builtNode;
                break;
            }
        }
        
        return build;
    }
    
    //-----------------------------------------------------------------------------------------
    Building getRandomPathNodeForFlag(TILE_FLAGS eFlag, ENodeType eNodeType)
    {
        // Makes 15 random draws of eNodeType across all tags and returns the first whose ground
        // carries eFlag. If none hit, falls back to getFirstPathNodeForFlag, which ignores
        // eNodeType, so the fallback may be an end node when a start was wanted.
        GameScene      sceneGame = MainActivity.getGameScene();
        MapLayer       layGround = sceneGame.mMovableLayer;
        for (int nTries = 0; nTries < 15; nTries++) 
        {
            Building buildNode = getRandomPathNodeOfType(null, eNodeType);
            if (buildNode != null)
            {
                Tile groundNode = layGround.getGroundByCoord(buildNode.getMapCoord());
                if (groundNode != null && groundNode.testFlag(eFlag))
                {
                    return buildNode;
                }
            }
        }
        
        return getFirstPathNodeForFlag(eFlag);
    }
    
    
    //-----------------------------------------------------------------------------------------
    Building getRandomPathNodeOfType(String strType, ENodeType eNodeType)
    {
        // Picks a random node from all nodes (null type) or from one tag's list. ENT_ANY draws
        // once; the other modes draw up to 15 times with replacement and can return null even when
        // matching nodes exist: with one end node among 10, all 15 draws miss about 0.9^15,
        // roughly 21% of the time.
        Building        buildChoice;
        int             nChoice;
        
        if (strType == null)
        {
            // Anything goes!
            if (m_arrAllPathNodes.size() < 1)
            {
                Log.d("FZ", "Asked for any path node, but none exist!");
                return null;
            }
            if (eNodeType == ENodeType.ENT_ANY)
            {
                // Math.random() is below 1, so the index runs from 0 to size - 1.
                nChoice = (int)(Math.random() * m_arrAllPathNodes.size());
                buildChoice = m_arrAllPathNodes.get(nChoice);
                return buildChoice;
            }
            if (eNodeType == ENodeType.ENT_END)
            {
                for (int nTries = 0; nTries < 15; nTries++)
                {
                    nChoice = (int)(Math.random() * m_arrAllPathNodes.size());
                    buildChoice = m_arrAllPathNodes.get(nChoice);

                    // Is it the right type...?
                    if (buildChoice.testFlag(TILE_FLAGS.TF_NODE_END))
                    {
                        return buildChoice;
                    }
                }
                return null;
            }
            
            // Otherwise must be a start one.  Pick em all until we get one whose not "end"
            for (int nTries = 0; nTries < 15; nTries++)
            {
                nChoice = (int)(Math.random() * m_arrAllPathNodes.size());
                buildChoice = m_arrAllPathNodes.get(nChoice);

                // Is it the right type...?
                if (!buildChoice.testFlag(TILE_FLAGS.TF_NODE_END))
                {
                    return buildChoice;
                }
            }
            return null;
        }
        else
        {
            // The tag is expected to have been registered by addPathNode.
            ArrayList<Building> arrType = m_dictCanPath.getBuildingArray(strType);
            if (arrType.size() < 1)
            {
                Log.d("FZ", "Asked for [" + strType + "] node, but there are none!");
                return null;
            }
            if (eNodeType == ENodeType.ENT_ANY)
            {
                nChoice = (int)(Math.random() * arrType.size());
                buildChoice = arrType.get(nChoice);
                return buildChoice;
            }
            if (eNodeType == ENodeType.ENT_END)
            {
                for (int nTries = 0; nTries < 15; nTries++)
                {
                    nChoice = (int)(Math.random() * arrType.size());
                    buildChoice = arrType.get(nChoice);

                    // Is it the right type...?
                    if (buildChoice.testFlag(TILE_FLAGS.TF_NODE_END))
                    {
                        return buildChoice;
                    }
                }
                return null;
            }
            
            // Otherwise must be a start one.  Pick em all until we get one whose not "end"
            for (int nTries = 0; nTries < 15; nTries++)
            {
                nChoice = (int)(Math.random() * arrType.size());
                buildChoice = arrType.get(nChoice);

                // Is it the right type...?
                if (!buildChoice.testFlag(TILE_FLAGS.TF_NODE_END))
                {
                    return buildChoice;
                }
            }
            return null;
        }
    }
    
    //-----------------------------------------------------------------------------------------
    Building getPathNode(int nIndex, String strType)
    {
        // Returns the node at nIndex among all nodes (null type) or in the tag's list, logging and
        // returning null for negative or out-of-range indices.
        Building        buildChoice = null;
        
        if (nIndex < 0)
        {
            Log.d("FZ", "Asked for path node < 0.");
            return null;
        }
        
        if ( (strType == null) && (nIndex >= m_arrAllPathNodes.size()) )
        {
            Log.d("FZ", "Asked for any node index " + nIndex + ", but only " + m_arrAllPathNodes.size() + " nodes!");
        }
        else
        {
            // A null type reaching here is already known to be in range.
            ArrayList<Building> arrType = (strType == null) ? m_arrAllPathNodes : m_dictCanPath.getBuildingArray(strType);
            if (nIndex >= arrType.size())
            {
                Log.d("FZ", "Asked for [" + strType + "] node index " + nIndex + ", but only " + arrType.size() + " nodes!");
            }
            else
            {
                buildChoice = arrType.get(nIndex);
            }
        }
        
        return buildChoice;
    }

    
    //-----------------------------------------------------------------------------------------
    // Sets up all the "G//H/F" scores for the pathing, setting the proper movement weights
    // based on the passed-in destination.
    //
    void clearMovementMapToDestination(MapCoord coordTile)
    {
        // Resets every PathNode for a new search toward coordTile: state UNSET, G and F zero, and
        // H as 10 times the index-space Manhattan distance. Example: target (5, 8) and node (2, 3)
        // give H = 10 * (3 + 5) = 80. coordParent is not cleared; only parents of nodes reached in
        // the current search are read. If the target has no ground tile, nothing is reset.
        Tile tileDest = getGroundByCoord(coordTile);
        if (tileDest == null)
        {
            Log.d("FZ", "Trying to path to illegal map location of " + coordTile);
            return;
        }
        
        // Set up the tile array for this pathing
        for (int nX = 0; nX < mColumns; nX++)
        {
            for (int nY = 0; nY < mRows; nY++)
            {
                // Mark each node unset to start
                stPathNodes[nX][nY].ePath = EPathState.EPS_UNSET;
                stPathNodes[nX][nY].nDistToTargetH = 10 * ( Math.abs(coordTile.column-nX)+ 
                                                            Math.abs(coordTile.row-nY) );
                stPathNodes[nX][nY].nDistFromSourceG = 0;   // Not computed for this pathing
                stPathNodes[nX][nY].nWeightF = 0;      // Computed during pathing
            }
        }

    }
    
    //-----------------------------------------------------------------------------------------
    // Go find a path between the two nodes.
    ArrayList<MapCoord> pathFromNodeA(Building nodeA, Building nodeB, boolean fAllowDiagonals,
                                      TILE_FLAGS eTileType)
    {
        // Paths between two path nodes only when their sub tags match ignoring case; returns null
        // for a null node or mismatched tags, otherwise whatever pathFromCoordA returns.
        ArrayList<MapCoord>        arrPath = null;
        
        if ( (nodeA == null) || (nodeB == null))
        {
            Log.d("FZ", "Invalid node for path.");
        }
        else if (!nodeA.m_strSubTag.equalsIgnoreCase(nodeB.m_strSubTag))
        {
            Log.d("FZ", "Start node [" + nodeA.m_strSubTag + "] doesnt match end node [" + nodeB.m_strSubTag + "]");
        }
        else
        {
            arrPath = pathFromCoordA(nodeA.getMapCoord(), nodeB.getMapCoord(), fAllowDiagonals, eTileType);
        }
        
        return arrPath;
    }
    
    //-----------------------------------------------------------------------------------------
    // A* search from coordA to coordB.  Results are cached per coordinate pair.
    //
    ArrayList<MapCoord> pathFromCoordA(MapCoord coordA, MapCoord coordB, boolean fAllowDiagonals, 
                                       TILE_FLAGS eTileType)
    {
        // A* from coordA to coordB with a step cost of 10. The returned list runs from the first
        // step after coordA through coordB, excluding coordA; it is empty when no path exists or
        // coordA equals coordB. The list object returned is the one stored in the cache, so
        // callers changing it change later results for the same pair.
        ArrayList<MapCoord>        arrPath=null;
        
        // Do we know THIS pathing?
        String strPath = MapCoord.makeNamedPair(coordA, coordB);
        ArrayList<MapCoord> arrPathTest = (ArrayList<MapCoord>)m_dictCachedPaths.getObject(strPath);
        if (arrPathTest != null)
        {
            arrPath = arrPathTest;
            return arrPath;
        }
        
        // Nope??  Bummer.....
        // Remember it shortly
        arrPath = new ArrayList<MapCoord>(16);
        // Cached before searching, so a failed search stays cached as an empty list.
        m_dictCachedPaths.put(strPath, arrPath);
        
        // Must precede marking the start OPEN, since it resets every node to UNSET.
        clearMovementMapToDestination(coordB);
        
        // No valid start, so no path
        if (coordA.isUndefined())
        {
            return arrPath;
        }
        // Catches the case where the reset returned early for a coordB without a ground tile and
        // left the start in a state from an earlier search.
        if (stPathNodes[coordA.column][coordA.row].ePath != EPathState.EPS_UNSET)
        {
            // Start node wasn't reset for this pathing
            return arrPath;
        }
            
        // Now set the start and go...
        stPathNodes[coordA.column][coordA.row].ePath = EPathState.EPS_OPEN;
        int nSteps=0;
        // Nodes are opened only with G below 1000; at 10 per step that limits paths to 99 steps
        // from coordA, and farther targets end as not found.
        int nMaxWeight = 1000;
        boolean fAllDone=false;
        int     nWeightFLowest;
        MapCoord coordLowest;
        MapCoord coordCurrent;
        
        PathNode nodeCurrent;

        // Just sanity...
        while ( (!fAllDone) && (nSteps < MAX_PATH_NODES) )
        {
            // Choose the OPEN tile with the lowest F = G + H
            nWeightFLowest = 9999999;
            // Linear scan of the whole grid for the OPEN node with lowest F = G + H; ties go to
            // the first found in column-major order. Each expansion therefore costs columns * rows
            // checks.
            coordLowest = MapCoord.makeUndefined();
            for (int nColumn = 0; nColumn < mColumns; nColumn++)
            {
                for (int nRow = 0; nRow < mRows; nRow++)
                {
                    nodeCurrent = stPathNodes[nColumn][nRow];
                    if (nodeCurrent.ePath == EPathState.EPS_OPEN)
                    {
                        // Recalc F...
                        nodeCurrent.nWeightF = nodeCurrent.nDistFromSourceG + nodeCurrent.nDistToTargetH;
                        if (nodeCurrent.nWeightF < nWeightFLowest)
                        {
                            nWeightFLowest = nodeCurrent.nWeightF;
                            coordLowest = MapCoord.make(nColumn, nRow);
                        }
                    }
                }
            }
            
            // If none, no path
            if (coordLowest.isUndefined())
            {
                // The OPEN set is empty: every reachable node within the G limit is CLOSED without
                // meeting coordB.
                Log.d("FZ", "Failed to find a path between " + coordA + "and " + coordB);
                return arrPath;
            }
            
            // Are we arrived!
            if ( (coordLowest.column == coordB.column) && (coordLowest.row == coordB.row) )
            {
                // Count up how many squares we'll have in our final path
                int nStep = 0;
                // The first pass counts parent links from coordB back to coordA so the second pass
                // knows how many steps to emit. Example: coordA, then P, then coordB gives nStep 2
                // and the path [P, coordB].
                MapCoord coordStart = coordLowest;
                while ( (coordLowest.column != coordA.column) ||
                        (coordLowest.row != coordA.row) )
                {
                    // What's this node's parent?
                    coordCurrent = stPathNodes[coordLowest.column][coordLowest.row].coordParent;
                    coordLowest = coordCurrent;
                    nStep++;
                }
                coordLowest = coordStart;
                
                // Walk back from the destination, prepending each step
                for (int cRev = nStep-1; cRev >= 0; cRev--)
                {
                    // Add this step
                    MapCoord coLowest = MapCoord.make(coordLowest);
                    // Copies are inserted at the front, so walking backwards from coordB yields
                    // start-to-end order.
                    arrPath.add(0, coLowest);

                    // And get THIS guy's parent
                    coordCurrent = stPathNodes[coordLowest.column][coordLowest.row].coordParent;
                    coordLowest = coordCurrent;
                }
                
                return arrPath;
            }
                
            // Not there yet..?  Keep on truckin'....
            
            // Calculate the weights on each eligible neighbor
            ArrayList<MapCoord> arrEmpties = getAdjacentEmptyGroundTiles(coordLowest, false, fAllowDiagonals, eTileType);
            // Neighbours exclude the current node itself and any cell failing the ground-flag or
            // building test, so blocked cells are never opened.
            int nNumMatches = arrEmpties.size();
            
            // Move current tile to CLOSED
            stPathNodes[coordLowest.column][coordLowest.row].ePath = EPathState.EPS_CLOSED;
            
            // For each of those neighbors not closed or not walkable...
            for (int i = 0; i < nNumMatches; i++)
            {
                MapCoord coordNear = arrEmpties.get(i);
                PathNode nodeNear = stPathNodes[coordNear.column][coordNear.row];
                
                // Ignore if it's already been used to calculate a path...
                if (nodeNear.ePath != EPathState.EPS_CLOSED)
                {
                    // Make it our parent if it's new to us...or if the proposed
                    // path is more efficient
                    int nNewG = stPathNodes[coordLowest.column][coordLowest.row].nDistFromSourceG + 10;
                    // Every move costs 10, whether or not it is diagonal; a neighbour is
                    // reparented when it is not yet OPEN or the new G beats its stored one.
                    if ( (nodeNear.ePath != EPathState.EPS_OPEN) ||
                         (nNewG < nodeNear.nDistFromSourceG) )
                    {
                        if (nNewG < nMaxWeight)
                        {
                            nodeNear.coordParent = coordLowest;
                            nodeNear.nDistFromSourceG = nNewG;
                            if (nodeNear.ePath != EPathState.EPS_OPEN)
                            {
                                // Newly reached, so open it
                                nodeNear.ePath = EPathState.EPS_OPEN;
                            }
                        }
                    }
                }
                
                // Continue through our validated neighbors
            }
        }
        
        if (nSteps >= MAX_PATH_NODES)
        {
            Log.d("FZ", "Whoops! We took too many tries in pathing!");
        }
        
        return arrPath;
    }
    

    
    //-----------------------------------------------------------------------------------------
    ArrayList<Person> getPersonAt(CGPoint posTouch, float flRange)
    {
        // Collects walking people whose position lies strictly within flRange of the touch, after
        // making the touch layer-local. Unlike getPersonTouched it includes people with no hits
        // left and never looks at flying people; the result is a new list in m_aPeople order.
        ArrayList<Person>      aVictims = new ArrayList<Person>(10);
            
        CGPoint                 posCheck = CGPoint.ccpSub(posTouch, getPosition());
        
        for (Person personTest : m_aPeople)
        {
            // Get the vector between that guy and my selection.
            CGPoint posPerson = personTest.getPosition();
            float flDistance = CGPoint.ccpLength(CGPoint.ccpSub(posCheck, posPerson));
            if (flDistance < flRange)
            {
                aVictims.add(personTest);
            }
        }
        
        return aVictims;
    }
    
    //-----------------------------------------------------------------------------------------
    // Coordinates of the tiles neighbouring the given one
    public ArrayList<MapCoord> getAdjacentGroundTiles(MapCoord coordCenter, boolean fAllowSelf, 
                                                      boolean fAllowDiagonals)
    {
        // Lists neighbour coordinates in a fixed order: self if asked, then with fAllowDiagonals
        // the cells two rows up and down and one column left and right, then the four staggered
        // cells one row away. Every candidate is bounds-checked. On an even row those four lie in
        // columns c-1 and c, on an odd row in c and c+1: (3, 4) yields (2, 3), (3, 3), (2, 5), (3,
        // 5), and (3, 5) yields (3, 4), (4, 4), (3, 6), (4, 6), so the relation is symmetric.
        ArrayList<MapCoord> aTiles = new ArrayList<MapCoord>(8);
        MapCoord                        coordTile;
        int                             x;
        int                             y;
        
        if (fAllowSelf)
        {
            x = coordCenter.column;
            y = coordCenter.row;
            coordTile = MapCoord.make(x,y);
            aTiles.add(coordTile);
        }
        
        if (fAllowDiagonals)
        {
            // Valid path node tiles are even-numbered rows only!
            
            // North
            x = coordCenter.column;
            y = coordCenter.row - 2;
            
            if (y >= 0) {
                coordTile = MapCoord.make(x,y);
                aTiles.add(coordTile);
            }
            
            // South
            x = coordCenter.column;
            y = coordCenter.row + 2;
            if (y < mRows) {
                coordTile = MapCoord.make(x,y);
                aTiles.add(coordTile);
            }
            
            // West
            x = coordCenter.column - 1;
            y = coordCenter.row;
            if (x >= 0) 
            {
                    coordTile = MapCoord.make(x,y);
                    aTiles.add(coordTile);
            }
            
            // East??
            x = coordCenter.column + 1;
            y = coordCenter.row;
            if (x < mColumns) {
                coordTile = MapCoord.make(x,y);
                aTiles.add(coordTile);
            }
        }
            
        // Depending on whether we're on an even or odd row, check the next "surrounding" squares...
        if ( coordCenter.row % 2 == 0)
        {
            // Even row, so 
            // SW
            x = coordCenter.column-1;
            y = coordCenter.row-1;
            if ((x >= 0) && (y >= 0)) {
                coordTile = MapCoord.make(x,y);
                aTiles.add(coordTile);
            }
            
            // SE
            x = coordCenter.column;
            y = coordCenter.row-1;
            if (y >= 0) {
                coordTile = MapCoord.make(x,y);
                aTiles.add(coordTile);
            }
            
            // NW
            x = coordCenter.column-1;
            y = coordCenter.row+1;
            if ((x >= 0) && (y < mRows)) 
            {
                coordTile = MapCoord.make(x,y);
                aTiles.add(coordTile);
            }

            // NE
            x = coordCenter.column;
            y = coordCenter.row+1;
            if (y < mRows)
            {
                coordTile = MapCoord.make(x,y);
                aTiles.add(coordTile);
            }
        }
        else
        {
            // Odd row, so 
            // NW
            x = coordCenter.column;
            // Odd rows sit half a tile right of the even rows around them, hence columns c and c+1
            // here.
            y = coordCenter.row-1;
            if (y >= 0) {
                coordTile = MapCoord.make(x,y);
                aTiles.add(coordTile);
            }

            // NE
            x = coordCenter.column+1;
            y = coordCenter.row-1;
            if ((x < mColumns) && (y >= 0)) {
                coordTile = MapCoord.make(x,y);
                aTiles.add(coordTile);
            }

            // SW!!
            x = coordCenter.column;
            y = coordCenter.row+1;
            if (y < mRows) {
                coordTile = MapCoord.make(x,y);
                aTiles.add(coordTile);
            }

            // SE
            x = coordCenter.column+1;
            y = coordCenter.row+1;
            if ( (x < mColumns) && (y < mRows) ) {
                coordTile = MapCoord.make(x,y);
                aTiles.add(coordTile);
            }
        }

        return aTiles;
    }
    
    //-----------------------------------------------------------------------------------------
    // Can cows and people wander on to this tile, I wonder?
    public ArrayList<MapCoord> getAdjacentEmptyGroundTiles(MapCoord coordCenter, boolean fAllowSelf, 
                                                           boolean fAllowDiagonals, TILE_FLAGS eTileType)
    {
        // Filters getAdjacentGroundTiles while keeping its order, so a search sees neighbours in
        // that same sequence.
        ArrayList<MapCoord> aTiles = getAdjacentGroundTiles(coordCenter, fAllowSelf, fAllowDiagonals);
        
        // Now go through them all and find the empty guys
        ArrayList<MapCoord> aEmptyTiles = new ArrayList<MapCoord>(aTiles.size());
        
        // With eTileType other than TF_NONE the ground tile must exist and carry that flag, so a
        // cell without one is skipped. A building blocks only at stage 1 or above; stage 0 leaves
        // the tile open.
        for (MapCoord coordTile : aTiles)
        {
            // If we're looking at ground, skip it unless the right type
            if (eTileType != TILE_FLAGS.TF_NONE)
            {
                Tile tileFound = getGroundByCoord(coordTile);
                if (tileFound == null || !tileFound.testFlag(eTileType))
                    continue;
            }
            
            // If there's a building (full or partial!) on the tile, skip the guy
            Building buildFound = getBuildingByCoord(coordTile);
            if ( (buildFound != null) && (buildFound.getStage() >= 1) )
            {
                continue;
            }
            
            //
            // GOOD!
            //
            aEmptyTiles.add(coordTile);
        }
        
        // May be empty, for example when every neighbour holds a building at stage 1 or above.
        return aEmptyTiles;
    }
}
