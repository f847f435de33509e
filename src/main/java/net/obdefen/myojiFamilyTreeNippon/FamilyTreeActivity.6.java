package net.obdefen.myojiFamilyTreeNippon;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import net.obdefen.util.widget.MyDialogFragment;

/**
 * Activity that draws parent-to-child connector lines on a grid. Each line segment is a plain View
 * with a 2 or 3 dp thick background, placed by its top-left margins in the FrameLayout
 * R.id.frameLayout. Person cells are gridSize_x by gridSize_y dp; cell (x, y) starts at
 * gridSize_x*x, gridSize_y*y in vertical mode, with the axes swapped in horizontal mode.
 */
public class FamilyTreeActivity extends TemplateFamilyTreeActivity implements MyDialogFragment.Callback {

	/**
	 * Maps in display order; each has personId and may have realFatherId and realMotherId. Every
	 * entry is visited once per call.
	 */
	ArrayList familyTreePersons = new ArrayList();
	/**
	 * Maps with husbandId and wifeId. A father-mother pair not listed here gets its own connecting
	 * line.
	 */
	ArrayList familyTreeSpouse = new ArrayList();
	/**
	 * Key "husbandPersonId_wifePersonId" maps to the spouse line's offset. The offset lifts the
	 * child drop point by offset*gridSize_y/33 dp.
	 */
	Map drawnSpouseLineId = new HashMap();
	HashSet drawnChildLine = new HashSet();
	int childLineNum = 0;
	/**
	 * Key is the parent-coordinate string; value is the offset "0" to "4" as a String. It lives
	 * across calls, so a repeat call reuses the same offsets.
	 */
	Map drawnChildLineParentPosition = new HashMap();
	/**
	 * Key is the row index as an Integer; value is the last offset string handed out on that row.
	 */
	Map drawnChildLineYGridCount = new HashMap();
	/**
	 * Key is personId as a String; value is a Map with x and y grid cells, personId and an
	 * optional "newData" marker.
	 */
	LinkedHashMap personList = new LinkedHashMap();
	int gridSize = 100;
	/**
	 * Cell size in dp, overwritten at the start of every drawChildLine call from isHorizontal.
	 */
	int gridSize_x = 50;
	int gridSize_y = 100;
	boolean isHorizontal = false;

    /**
     * Draws, for each person, black lines to the parents given in parentIdRelation (child personId
     * string to a Map with fatherId and motherId), then red lines to realFatherId and
     * realMotherId. The lines are drawn in that order for each child. Both phases share the offset
     * maps, so the order of familyTreePersons decides which pair gets which offset on a row.
     */
    void drawChildLine(Map parentIdRelation) {
    	int i;

        // Reset on every call, so a change of isHorizontal takes effect on the next draw.
        // Horizontal rows are 150 dp deep to fit the swapped layout; columns stay 50 dp.
        if (isHorizontal) {
            gridSize_x = 50;
            gridSize_y = 150;
        } else {
            gridSize_x = 50;
            gridSize_y = 100;
        }

        for (i=0; i < familyTreePersons.size(); i++){
	    	float density;
	    	Map child = (Map)familyTreePersons.get(i);
			// Every person in familyTreePersons must have an entry in personList keyed by the
			// string form of its personId. The x and y values of that entry are read later.
			Map childData = (Map)personList.get(child.get("personId").toString());

			// lines to the parents given in parentIdRelation
			Map fatherMotherId = null;
			// A child without an entry in parentIdRelation gets no black lines. It can still get
			// red real-parent lines below.
			if (parentIdRelation.containsKey(child.get("personId").toString())){
				fatherMotherId = (Map)parentIdRelation.get(child.get("personId").toString());
			}

			if (fatherMotherId != null){
				Map parent_fatherData = null;
				Map parent_motherData = null;
				if (fatherMotherId.get("fatherId") != null && personList.get(fatherMotherId.get("fatherId").toString()) != null){
					parent_fatherData = (Map)personList.get(fatherMotherId.get("fatherId").toString());
				}
				if (fatherMotherId.get("motherId") != null && personList.get(fatherMotherId.get("motherId")) != null){
					parent_motherData = (Map)personList.get(fatherMotherId.get("motherId").toString());
				}

				// Grid coordinates are read through toString, so Integer and numeric String values
				// both work. A non-numeric value throws NumberFormatException.
				int tree_x = Integer.parseInt(childData.get("x").toString());
				int tree_y = Integer.parseInt(childData.get("y").toString());
				int fs_x = 0;
				int fs_y = 0;
				int ms_x = 0;
				int ms_y = 0;
				if (parent_fatherData != null){
					fs_x = Integer.parseInt(parent_fatherData.get("x").toString());
					fs_y = Integer.parseInt(parent_fatherData.get("y").toString());
				}
				if (parent_motherData != null){
					ms_x = Integer.parseInt(parent_motherData.get("x").toString());
					ms_y = Integer.parseInt(parent_motherData.get("y").toString());
				}

				int parent_x;
				int parent_y;
				boolean isEmptyOther = false;
				// At least one of fatherId or motherId must resolve in personList. If neither
				// does, parent_motherData is null here and the lookup throws NullPointerException.
				if (parent_fatherData == null){
					parent_x = Integer.parseInt(parent_motherData.get("x").toString());
					parent_y = Integer.parseInt(parent_motherData.get("y").toString());
					isEmptyOther = true;
				} else if (parent_motherData == null) {
					parent_x = Integer.parseInt(parent_fatherData.get("x").toString());
					parent_y = Integer.parseInt(parent_fatherData.get("y").toString());
					isEmptyOther = true;
				} else if (Integer.parseInt(parent_fatherData.get("x").toString()) < Integer.parseInt(parent_motherData.get("x").toString())) {
					parent_x = Integer.parseInt(parent_fatherData.get("x").toString());
					parent_y = Integer.parseInt(parent_fatherData.get("y").toString());
					Integer.parseInt(parent_motherData.get("x").toString());
				} else {
					parent_x = Integer.parseInt(parent_motherData.get("x").toString());
					parent_y = Integer.parseInt(parent_motherData.get("y").toString());
					Integer.parseInt(parent_fatherData.get("x").toString());
				}

				// The key is built from the parents' grid coordinates, with 0_0 standing in for a
				// missing parent. A father alone at (3,2) gives "3_2_0_0". Every sibling with the
				// same parent cells builds the same key, so they reuse one offset and meet one
				// shared bar.
				String spousePosition = fs_x + "_" + fs_y + "_" + ms_x + "_" + ms_y;

				String parentDownCount = null;
				if (drawnChildLineParentPosition.get(spousePosition) != null) {
					parentDownCount = drawnChildLineParentPosition.get(spousePosition).toString();
				}

				String redStringRed = null;

				// a new parent pair takes the next of five line offsets on its row
				if (parentDownCount == null) {
					String mostUrethra = null;

					// The row map is keyed by the parent's row index as an Integer. A pair whose
					// left parent sits on row 2 competes for offsets with every other pair
					// anchored on row 2.
					if (this.drawnChildLineYGridCount.get(parent_y) != null) {
						mostUrethra = this.drawnChildLineYGridCount.get(parent_y).toString();
					}

					if (mostUrethra == null) {
						redStringRed = "0";
					} else {
						int mostUrethraStrategyCount = Integer.parseInt(mostUrethra);
						// Offsets run 0, 1, 2, 3, 4 and then wrap to 0, so a sixth new parent pair
						// on one row shares offset 0 with the first. The row map stores the last
						// offset handed out, not a count: after five pairs on row 2 it holds "4"
						// and the next pair gets "0".
						if (mostUrethraStrategyCount < 4) {
							redStringRed = Integer.toString(Integer.parseInt(mostUrethra)+1);
						} else {
							redStringRed = "0";
						}
					}

					// Both maps are written before drawing, so a later sibling takes the else
					// branch and reuses this offset rather than advancing the row counter again.
					drawnChildLineParentPosition.put(spousePosition, redStringRed);
					this.drawnChildLineYGridCount.put(parent_y, redStringRed);
				} else {
					redStringRed = parentDownCount;
				}

				// A couple already joined by a spouse line lifts its drop point by
				// goalSnapshot*gridSize_y/33. For example, 2*100/33 = 6 dp higher in vertical
				// mode. If the pair has no entry in drawnSpouseLineId, or one parent is missing,
				// the value stays 0.
				int goalSnapshot = 0;

				if (parent_fatherData != null && parent_motherData != null){
					String spouseSnapshot = parent_fatherData.get("personId") + "_" + parent_motherData.get("personId");
					// The key is "fatherPersonId_motherPersonId" taken from the personList
					// entries, in that order. A pair stored wife-first would not match.
					if (drawnSpouseLineId.get(spouseSnapshot) != null && drawnSpouseLineId.containsKey(spouseSnapshot))
						goalSnapshot = Integer.parseInt(drawnSpouseLineId.get(spouseSnapshot).toString());
				}

				// A child is added here for its registered parents and again for real parents; the
				// set keeps one entry. childLineNum counts both, so it can exceed the number of
				// children.
				drawnChildLine.add(child.get("personId").toString());
				childLineNum++;

				// The offset picks one of five child_line drawables, so bars at different heights
				// on the same row also differ in appearance. Any other value falls back to
				// child_line0.
				int childLine = R.drawable.child_line0;

				if (redStringRed.equals("1")) {
					childLine = R.drawable.child_line1;
				} else if (redStringRed.equals("2")) {
					childLine = R.drawable.child_line2;
				} else if (redStringRed.equals("3")) {
					childLine = R.drawable.child_line3;
				} else if (redStringRed.equals("4")) {
					childLine = R.drawable.child_line4;
				}

				// A "newData" key on either parent or on the child replaces the offset drawable
				// with child_line_new. Only the key's presence is tested, not its value.
				if ((parent_fatherData != null && parent_fatherData.containsKey("newData")) ||
						(parent_motherData != null && parent_motherData.containsKey("newData")) ||
						(childData.containsKey("newData"))){
					childLine = R.drawable.child_line_new;
				}

				// Sizes are computed in dp with integer arithmetic first, then scaled by density
				// and truncated. At density 2.0, 291 dp becomes 582 px. Fractions of a dp are
				// already lost before the scaling.
				density = getResources().getDisplayMetrics().density;

				Context context = getApplicationContext();
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// This method only adds views to the layout and never removes earlier ones.
				// Calling it twice for the same data stacks a second set of identical lines.
				FrameLayout layout = (FrameLayout) findViewById(R.id.frameLayout);
				View grid;
				FrameLayout.LayoutParams params;

				if (isHorizontal) {
					if (parent_y < tree_y) {
						// With one parent, the line leaves the middle of that parent's own cell.
						// Couples instead use a point between the two cells. Three segments
						// follow: drop, bar, stub into the child.
						if (isEmptyOther) {
							grid = new View(this);
							grid.setBackgroundResource(childLine);
							// Horizontal mode swaps the axes: the y grid index becomes the left
							// margin and x becomes the top margin, and rows are 150 dp deep. The
							// lone-parent line leaves at 102/150 of the parent column instead of
							// 73/100.
							params = new FrameLayout.LayoutParams((int)((gridSize_y / 10+gridSize_y * tree_y-gridSize_y / 4+(Integer.parseInt(redStringRed) + 1) * gridSize_y / 33 - (gridSize_y * parent_y+gridSize_y * 102/150)+2) * density), (int) (2 * density));
							// LEFT|TOP gravity makes the margins absolute offsets from the
							// layout's top-left corner. The right and bottom margins stay 0.
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_y*parent_y+gridSize_y*102/150)*density), (int)((gridSize_x*1/2+gridSize_x*parent_x)*density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(childLine);
							// The bar's margin starts at the smaller of the two x positions so its
							// length stays positive.
							if (tree_x > parent_x) {
								params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_x * tree_x-gridSize_x * parent_x) * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_y / 10+gridSize_y * tree_y-gridSize_y / 4+(Integer.parseInt(redStringRed) + 1) * gridSize_y / 33) * density), (int)((gridSize_x*1/2+gridSize_x*parent_x)*density), 0, 0);
							} else {
								params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_x * parent_x-gridSize_x * tree_x) * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_y / 10+gridSize_y * tree_y-gridSize_y / 4+(Integer.parseInt(redStringRed) + 1) * gridSize_y / 33) * density), (int)((gridSize_x*1/2+gridSize_x*tree_x)*density), 0, 0);
							}
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(childLine);
							// Horizontal final stub: 150*15/100 = 22, minus (offset+1)*150/33.
							// That gives 22 - 4 = 18 dp at offset 0 and 22 - 22 = 0 at offset 4.
							// Integer division runs left to right, so (offset+1)*gridSize_y is
							// multiplied out before dividing by 33.
							params = new FrameLayout.LayoutParams((int)((gridSize_y * 15/100-(Integer.parseInt(redStringRed) + 1) * gridSize_y / 33) * density), (int) (2 * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_y / 10+tree_y * gridSize_y - gridSize_y / 4+(Integer.parseInt(redStringRed) + 1) * gridSize_y / 33) * density), (int)((gridSize_x*1/2+gridSize_x*tree_x)*density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);
						} else {
							grid = new View(this);
							grid.setBackgroundResource(childLine);
							// Stub length gridSize_x*1/2 = 25 dp; the multiply runs before the
							// divide, so odd cell sizes round down once.
							params = new FrameLayout.LayoutParams((int) (2 * density), (int) (gridSize_x * 1/2 * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							// The couple form starts at the right edge of the left parent's cell,
							// gridSize_x*(parent_x+1), and reaches half a cell further right. For
							// a left parent at (2,1) with goalSnapshot 0, the stub runs from x 150
							// to 175 at y 10 + 100 + 25 = 135 dp.
							params.setMargins((int)((gridSize_y / 10+gridSize_y * parent_y+gridSize_y / 4 -gridSize_y * goalSnapshot / 33) * density), (int)(gridSize_x*(parent_x+1)*density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(childLine);
							// The drop runs from the couple level down to the bar, plus 2 dp of
							// overlap. Worked numbers with the pair above and the child at (4,3),
							// offset 1: 300 - 25 + 6 - (100 + 25 - 0) + 2 = 158, which ends at 135
							// + 158 = 293. The 10 dp gridSize_y/10 term cancels because it appears
							// in both the start margin and the bar position.
							params = new FrameLayout.LayoutParams((int)((gridSize_y*tree_y -gridSize_y / 4+(Integer.parseInt(redStringRed) + 1) * gridSize_y / 33-(gridSize_y*parent_y+gridSize_y / 4 -gridSize_y * goalSnapshot / 33)+2) * density), (int) (2 * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_y / 10+gridSize_y * parent_y+gridSize_y / 4 -goalSnapshot * gridSize_y / 33) * density), (int)((gridSize_x*(parent_x+1)+gridSize_x*1/2)*density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(childLine);
							if (tree_x > parent_x) {
								// The bar length is measured from the drop column
								// (parent_x+1)*gridSize_x + gridSize_x/2 to the child's column
								// centre. With parent_x 2 and a child at x 4 that is 225 - 175 =
								// 50 dp. The else branch swaps start and end so the width never
								// goes negative.
								params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_x*1/2+gridSize_x * tree_x-(gridSize_x*(parent_x+1)+gridSize_x*1/2)) * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_y / 10+gridSize_y * tree_y-gridSize_y / 4+(Integer.parseInt(redStringRed) + 1) * gridSize_y / 33) * density), (int)(((parent_x+1)*gridSize_x+gridSize_x*1/2)*density), 0, 0);
							} else {
								params = new FrameLayout.LayoutParams((int) (2 * density), (int)(((parent_x+1)*gridSize_x+gridSize_x*1/2-(gridSize_x*1/2+gridSize_x*tree_x))*density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_y / 10+gridSize_y * tree_y-gridSize_y / 4+(Integer.parseInt(redStringRed) + 1) * gridSize_y / 33) * density), (int)((gridSize_x*1/2+gridSize_x*tree_x)*density), 0, 0);
							}
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(childLine);
							params = new FrameLayout.LayoutParams((int)((gridSize_y * 15/100-(Integer.parseInt(redStringRed) + 1) * gridSize_y / 33) * density), (int) (2 * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_y / 10+tree_y * gridSize_y -gridSize_y / 4+(Integer.parseInt(redStringRed) + 1) * gridSize_y / 33) * density), (int)((gridSize_x*1/2+gridSize_x*tree_x)*density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);
						}
					} else {
						grid = new View(this);
						grid.setBackgroundResource(childLine);
						params = new FrameLayout.LayoutParams((int) (2 * density), (int) (gridSize_x * 1/2 * density));
						params.gravity = Gravity.LEFT | Gravity.TOP;
						params.setMargins((int)((gridSize_y / 10+gridSize_y * parent_y+gridSize_y / 4 -gridSize_y * goalSnapshot / 33) * density), (int)(gridSize_x*(parent_x+1)*density), 0, 0);
						grid.setLayoutParams(params);
						grid.setTag("line");
						layout.addView(grid);

						grid = new View(this);
						grid.setBackgroundResource(childLine);
						// Reversed length for a child above: (parent_y*gridSize_y + gridSize_y/4 -
						// lift + 2) - (tree_y*gridSize_y - gridSize_y/4 +
						// (offset+1)*gridSize_y/33). The top margin is the child's bar, so the
						// segment grows downward from the bar to the couple level.
						params = new FrameLayout.LayoutParams((int)((gridSize_y * parent_y+gridSize_y / 4 -goalSnapshot * gridSize_y / 33+2-gridSize_y * tree_y+gridSize_y / 4-(Integer.parseInt(redStringRed) + 1) * gridSize_y / 33) * density), (int) (2 * density));
						params.gravity = Gravity.LEFT | Gravity.TOP;
						params.setMargins((int)((gridSize_y / 10+gridSize_y * tree_y -gridSize_y / 4+(Integer.parseInt(redStringRed) + 1) * gridSize_y / 33) * density), (int)((gridSize_x*(parent_x+1)+gridSize_x*1/2)*density), 0, 0);
						grid.setLayoutParams(params);
						grid.setTag("line");
						layout.addView(grid);

						grid = new View(this);
						grid.setBackgroundResource(childLine);
						if (tree_x > parent_x) {
							params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_x*1/2+gridSize_x * tree_x-(gridSize_x*(parent_x+1)+gridSize_x*1/2)) * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_y / 10+gridSize_y * tree_y-gridSize_y / 4+(Integer.parseInt(redStringRed) + 1) * gridSize_y / 33) * density), (int)(((parent_x+1)*gridSize_x+gridSize_x*1/2)*density), 0, 0);
						} else {
							params = new FrameLayout.LayoutParams((int) (2 * density), (int)(((parent_x+1)*gridSize_x+gridSize_x*1/2-(gridSize_x*1/2+gridSize_x*tree_x))*density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_y / 10+gridSize_y * tree_y-gridSize_y / 4+(Integer.parseInt(redStringRed) + 1) * gridSize_y / 33) * density), (int)((gridSize_x*1/2+gridSize_x*tree_x)*density), 0, 0);
						}
						grid.setLayoutParams(params);
						grid.setTag("line");
						layout.addView(grid);

						grid = new View(this);
						grid.setBackgroundResource(childLine);
						params = new FrameLayout.LayoutParams((int)((gridSize_y * 15/100-(Integer.parseInt(redStringRed) + 1) * gridSize_y / 33) * density), (int) (2 * density));
						params.gravity = Gravity.LEFT | Gravity.TOP;
						params.setMargins((int)((gridSize_y / 10+tree_y * gridSize_y -gridSize_y / 4+(Integer.parseInt(redStringRed) + 1) * gridSize_y / 33) * density), (int)((gridSize_x*1/2+gridSize_x*tree_x)*density), 0, 0);
						grid.setLayoutParams(params);
						grid.setTag("line");
						layout.addView(grid);
					}
				} else {
					if (parent_y < tree_y) {
						if (isEmptyOther) {
							grid = new View(this);
							grid.setBackgroundResource(childLine);
							// Worked numbers for vertical mode (gridSize_y 100, gridSize_x 50). A
							// child at (4,3) with offset 1 gets its bar at 10 + 300 - 25 +
							// 2*100/33 (=6) = 291 dp, 9 dp above the child row. A lone parent at
							// (2,1) drops from 100 + 73 = 173 dp at x 25 + 100 = 125. The length
							// 291 - 173 + 2 = 120 ends at 293, 2 dp past the bar top, so the 2 dp
							// lines overlap and leave no gap.
							params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_y / 10+gridSize_y * tree_y-gridSize_y / 4+(Integer.parseInt(redStringRed) + 1) * gridSize_y / 33 - (gridSize_y * parent_y+gridSize_y * 73/100)+2) * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_x*1/2+gridSize_x*parent_x)*density), (int)((gridSize_y*parent_y+gridSize_y*73/100)*density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(childLine);
							if (tree_x > parent_x) {
								params = new FrameLayout.LayoutParams((int)((gridSize_x * tree_x-gridSize_x * parent_x) * density), (int) (2 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								// The bar runs from the parent's column centre to the child's
								// column centre, gridSize_x*1/2 + gridSize_x*col. When the child
								// is left of the parent, the margin starts at the child so the
								// width stays positive.
								params.setMargins((int)((gridSize_x*1/2+gridSize_x*parent_x)*density), (int)((gridSize_y / 10+gridSize_y * tree_y-gridSize_y / 4+(Integer.parseInt(redStringRed) + 1) * gridSize_y / 33) * density), 0, 0);
							} else {
								params = new FrameLayout.LayoutParams((int)((gridSize_x * parent_x-gridSize_x * tree_x) * density), (int) (2 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_x*1/2+gridSize_x*tree_x)*density), (int)((gridSize_y / 10+gridSize_y * tree_y-gridSize_y / 4+(Integer.parseInt(redStringRed) + 1) * gridSize_y / 33) * density), 0, 0);
							}
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(childLine);
							// Final stub into the child: gridSize_y*21/100 -
							// (offset+1)*gridSize_y/33. With offset 1 that is 21 - 6 = 15 dp, so
							// it ends at 291 + 15 = 306 dp, just inside the child row at 300. Bars
							// with a higher offset sit lower and get shorter stubs, so all stubs
							// end at about the same depth.
							params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_y * 21/100-(Integer.parseInt(redStringRed) + 1) * gridSize_y / 33) * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_x*1/2+gridSize_x*tree_x)*density), (int)((gridSize_y / 10+tree_y * gridSize_y - gridSize_y / 4+(Integer.parseInt(redStringRed) + 1) * gridSize_y / 33) * density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);
						} else {
							grid = new View(this);
							grid.setBackgroundResource(childLine);
							params = new FrameLayout.LayoutParams((int) (gridSize_x * 1/2 * density), (int) (2 * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)(gridSize_x*(parent_x+1)*density), (int)((gridSize_y / 10+gridSize_y * parent_y+gridSize_y / 4 -gridSize_y * goalSnapshot / 33) * density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(childLine);
							params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_y*tree_y -gridSize_y / 4+(Integer.parseInt(redStringRed) + 1) * gridSize_y / 33-(gridSize_y*parent_y+gridSize_y / 4 -gridSize_y * goalSnapshot / 33)+2) * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_x*(parent_x+1)+gridSize_x*1/2)*density), (int)((gridSize_y / 10+gridSize_y * parent_y+gridSize_y / 4 -goalSnapshot * gridSize_y / 33) * density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(childLine);
							if (tree_x > parent_x) {
								params = new FrameLayout.LayoutParams((int)((gridSize_x*1/2+gridSize_x * tree_x-(gridSize_x*(parent_x+1)+gridSize_x*1/2)) * density), (int) (2 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)(((parent_x+1)*gridSize_x+gridSize_x*1/2)*density), (int)((gridSize_y / 10+gridSize_y * tree_y-gridSize_y / 4+(Integer.parseInt(redStringRed) + 1) * gridSize_y / 33) * density), 0, 0);
							} else {
								params = new FrameLayout.LayoutParams((int)(((parent_x+1)*gridSize_x+gridSize_x*1/2-(gridSize_x*1/2+gridSize_x*tree_x))*density), (int) (2 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_x*1/2+gridSize_x*tree_x)*density), (int)((gridSize_y / 10+gridSize_y * tree_y-gridSize_y / 4+(Integer.parseInt(redStringRed) + 1) * gridSize_y / 33) * density), 0, 0);
							}
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(childLine);
							params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_y * 21/100-(Integer.parseInt(redStringRed) + 1) * gridSize_y / 33) * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_x*1/2+gridSize_x*tree_x)*density), (int)((gridSize_y / 10+tree_y * gridSize_y -gridSize_y / 4+(Integer.parseInt(redStringRed) + 1) * gridSize_y / 33) * density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);
						}
					} else {
						grid = new View(this);
						grid.setBackgroundResource(childLine);
						params = new FrameLayout.LayoutParams((int) (gridSize_x * 1/2 * density), (int) (2 * density));
						params.gravity = Gravity.LEFT | Gravity.TOP;
						params.setMargins((int)(gridSize_x*(parent_x+1)*density), (int)((gridSize_y / 10+gridSize_y * parent_y+gridSize_y / 4 -gridSize_y * goalSnapshot / 33) * density), 0, 0);
						grid.setLayoutParams(params);
						grid.setTag("line");
						layout.addView(grid);

						grid = new View(this);
						grid.setBackgroundResource(childLine);
						params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_y * parent_y+gridSize_y / 4 -goalSnapshot * gridSize_y / 33+2-gridSize_y * tree_y+gridSize_y / 4-(Integer.parseInt(redStringRed) + 1) * gridSize_y / 33) * density));
						params.gravity = Gravity.LEFT | Gravity.TOP;
						params.setMargins((int)((gridSize_x*(parent_x+1)+gridSize_x*1/2)*density), (int)((gridSize_y / 10+gridSize_y * tree_y -gridSize_y / 4+(Integer.parseInt(redStringRed) + 1) * gridSize_y / 33) * density), 0, 0);
						grid.setLayoutParams(params);
						grid.setTag("line");
						layout.addView(grid);

						grid = new View(this);
						grid.setBackgroundResource(childLine);
						if (tree_x > parent_x) {
							params = new FrameLayout.LayoutParams((int)((gridSize_x*1/2+gridSize_x * tree_x-(gridSize_x*(parent_x+1)+gridSize_x*1/2)) * density), (int) (2 * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)(((parent_x+1)*gridSize_x+gridSize_x*1/2)*density), (int)((gridSize_y / 10+gridSize_y * tree_y-gridSize_y / 4+(Integer.parseInt(redStringRed) + 1) * gridSize_y / 33) * density), 0, 0);
						} else {
							params = new FrameLayout.LayoutParams((int)(((parent_x+1)*gridSize_x+gridSize_x*1/2-(gridSize_x*1/2+gridSize_x*tree_x))*density), (int) (2 * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_x*1/2+gridSize_x*tree_x)*density), (int)((gridSize_y / 10+gridSize_y * tree_y-gridSize_y / 4+(Integer.parseInt(redStringRed) + 1) * gridSize_y / 33) * density), 0, 0);
						}
						grid.setLayoutParams(params);
						grid.setTag("line");
						layout.addView(grid);

						grid = new View(this);
						grid.setBackgroundResource(childLine);
						params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_y * 21/100-(Integer.parseInt(redStringRed) + 1) * gridSize_y / 33) * density));
						params.gravity = Gravity.LEFT | Gravity.TOP;
						params.setMargins((int)((gridSize_x*1/2+gridSize_x*tree_x)*density), (int)((gridSize_y / 10+tree_y * gridSize_y -gridSize_y / 4+(Integer.parseInt(redStringRed) + 1) * gridSize_y / 33) * density), 0, 0);
						grid.setLayoutParams(params);
						grid.setTag("line");
						layout.addView(grid);
					}
				}

				// A parent id counts only if it is present and found in personList; 0 means absent
				// here. The extra couple line below is drawn only when both keys are non-zero.
				int key_fatherId = 0;
				int key_motherId = 0;
				if (fatherMotherId.get("fatherId") != null && personList.get(fatherMotherId.get("fatherId").toString()) != null )
					key_fatherId = Integer.parseInt(fatherMotherId.get("fatherId").toString());
				if (fatherMotherId.get("motherId") != null && personList.get(fatherMotherId.get("motherId")) != null )
					key_motherId = Integer.parseInt(fatherMotherId.get("motherId").toString());
				if (key_fatherId != 0 && key_motherId != 0) {
					Boolean casualtyScoreA = false;
					// The match is directional: the father must be husbandId and the mother
					// wifeId. The scan runs over the whole list even after a match.
					for (int k = 0; k < familyTreeSpouse.size(); k++){
						Map SpouseListTf = (Map)familyTreeSpouse.get(k);
						if (Integer.parseInt(SpouseListTf.get("husbandId").toString()) == key_fatherId && Integer.parseInt(SpouseListTf.get("wifeId").toString()) == key_motherId)
							casualtyScoreA = true;
					}
					// parents not registered as spouses get their own connecting line
					if (casualtyScoreA == false) {
						// Parents on the same row get one straight 3 dp line. Parents on different
						// rows get a five-segment route.
						int fw_y = fs_y-ms_y;
						if (fw_y == 0) {
							grid = new View(this);
							grid.setBackgroundResource(childLine);
							if (isHorizontal) {
								params = new FrameLayout.LayoutParams((int) (3 * density), (int) ((tree_x-parent_x-1)*gridSize_x*density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								// The unregistered-couple line sits at gridSize_y/10 +
								// gridSize_y*parent_y + gridSize_y/4 - offset*gridSize_y/33. This
								// is the couple level without the +1 used for bars. For row 1 at
								// offset 2 that is 135 - 6 = 129 dp. It is 3 dp thick, one more
								// than the child lines.
								params.setMargins((int)((gridSize_y / 10+gridSize_y * parent_y +gridSize_y / 4 -Integer.parseInt(redStringRed) * gridSize_y / 33)*density), (int)((gridSize_x * (parent_x + 1)) * density), 0, 0);
							} else {
								params = new FrameLayout.LayoutParams((int) ((tree_x-parent_x-1)*gridSize_x*density), (int) (3 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_x * (parent_x + 1)) * density), (int)((gridSize_y / 10+gridSize_y * parent_y +gridSize_y / 4 -Integer.parseInt(redStringRed) * gridSize_y / 33)*density), 0, 0);
							}
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);
						} else {
							Map S_Other;
							Map Other_pos;
							// S_Other is the parent with the smaller x; on equal x it is the
							// mother. The route always starts from S_Other's right edge and ends
							// at the other parent's left edge.
							if (fs_x < ms_x) {
								S_Other = parent_fatherData;
								Other_pos = parent_motherData;
							} else {
								S_Other = parent_motherData;
								Other_pos = parent_fatherData;
							}

							if (isHorizontal) {
								grid = new View(this);
								grid.setBackgroundResource(childLine);
								params = new FrameLayout.LayoutParams((int) (3 * density), (int) (gridSize_x * 2/5 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								// First segment: a stub gridSize_x*2/5 = 20 dp long leaving
								// S_Other's right edge at its couple level.
								params.setMargins((int)((gridSize_y / 10+gridSize_y * Integer.parseInt(S_Other.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(redStringRed) * gridSize_y / 33) * density), (int)(gridSize_x*(Integer.parseInt(S_Other.get("x").toString()) + 1) * density), 0, 0);
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);

								grid = new View(this);
								grid.setBackgroundResource(childLine);
								// The branch depends on which parent is lower, so the segment is
								// placed starting from the upper of the two levels.
								if (Integer.parseInt(Other_pos.get("y").toString()) > Integer.parseInt(S_Other.get("y").toString())) {
									params = new FrameLayout.LayoutParams((int)((Integer.parseInt(redStringRed) * gridSize_y / 33-(gridSize_y * Integer.parseInt(Other_pos.get("y").toString())-gridSize_y*2/20-gridSize_y*4/33)+3-(gridSize_y / 10+gridSize_y * Integer.parseInt(S_Other.get("y").toString())+gridSize_y / 4 -Integer.parseInt(redStringRed) * gridSize_y / 33)) * density), (int) (3 * density));
									params.gravity = Gravity.LEFT | Gravity.TOP;
									// The routing level used by the middle segments is
									// gridSize_y/10 + gridSize_y*row - gridSize_y*2/20 -
									// gridSize_y*4/33 on the other parent's row. With gridSize_y
									// 100 that is 10 + 100*row - 10 - 12, i.e. 12 dp above that
									// row. With 150 it is 15 + 150*row - 15 - 18.
									params.setMargins((int)((gridSize_y / 10+gridSize_y * Integer.parseInt(Other_pos.get("y").toString()) -gridSize_y*2/20-gridSize_y*4/33) * density), (int)(gridSize_x*(Integer.parseInt(S_Other.get("x").toString()) + 1) * density), 0, 0);
								} else {
									params = new FrameLayout.LayoutParams((int)((gridSize_y / 10+gridSize_y * Integer.parseInt(S_Other.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(redStringRed) * gridSize_y / 33-(gridSize_y * Integer.parseInt(Other_pos.get("y").toString())-gridSize_y*2/20-gridSize_y*4/33)+3) * density), (int) (3 * density));
									params.gravity = Gravity.LEFT | Gravity.TOP;
									params.setMargins((int)((gridSize_y / 10+gridSize_y * Integer.parseInt(S_Other.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(redStringRed) * gridSize_y / 33)*density), (int)(gridSize_x*(Integer.parseInt(S_Other.get("x").toString()) + 1) * density), 0, 0);
								}
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);

								grid = new View(this);
								grid.setBackgroundResource(childLine);
								// The run along the routing level starts 20 dp right of S_Other's
								// cell edge and stops 20 dp left of the other parent's cell. For x
								// 1 and x 5 with gridSize_x 50 that is 120 to 230, i.e. 110 dp.
								params = new FrameLayout.LayoutParams((int) (3 * density), (int)((gridSize_x*Integer.parseInt(Other_pos.get("x").toString())-gridSize_x*2/5-(gridSize_x*(Integer.parseInt(S_Other.get("x").toString()) + 1)+gridSize_x*2/5)) * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_y / 10+gridSize_y * Integer.parseInt(Other_pos.get("y").toString()) -gridSize_y*2/20-gridSize_y*4/33) * density), (int)((gridSize_x*(Integer.parseInt(S_Other.get("x").toString()) + 1)+gridSize_x*2/5) * density), 0, 0);
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);

								grid = new View(this);
								grid.setBackgroundResource(childLine);
								params = new FrameLayout.LayoutParams((int)((gridSize_y * Integer.parseInt(Other_pos.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(redStringRed) * gridSize_y / 33-(gridSize_y * Integer.parseInt(Other_pos.get("y").toString())-gridSize_y*2/20-gridSize_y*4/33)) * density), (int) (3 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_y / 10+gridSize_y * Integer.parseInt(Other_pos.get("y").toString()) -gridSize_y*2/20-gridSize_y*4/33) * density), (int)((gridSize_x*Integer.parseInt(Other_pos.get("x").toString())-gridSize_x*2/5) * density), 0, 0);
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);

								grid = new View(this);
								grid.setBackgroundResource(childLine);
								params = new FrameLayout.LayoutParams((int) (3 * density), (int) (gridSize_x * 2/5 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								// Last segment: a 20 dp stub ending at the other parent's left
								// cell edge, at that parent's couple level for the same offset.
								params.setMargins((int)((gridSize_y / 10+gridSize_y * Integer.parseInt(Other_pos.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(redStringRed) * gridSize_y / 33) * density), (int)((gridSize_x * Integer.parseInt(Other_pos.get("x").toString())-gridSize_x*2/5) * density), 0, 0);
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);
							} else {
								grid = new View(this);
								grid.setBackgroundResource(childLine);
								params = new FrameLayout.LayoutParams((int) (gridSize_x * 2/5 * density), (int) (3 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)(gridSize_x*(Integer.parseInt(S_Other.get("x").toString()) + 1) * density), (int)((gridSize_y / 10+gridSize_y * Integer.parseInt(S_Other.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(redStringRed) * gridSize_y / 33) * density), 0, 0);
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);

								grid = new View(this);
								grid.setBackgroundResource(childLine);
								if (Integer.parseInt(Other_pos.get("y").toString()) > Integer.parseInt(S_Other.get("y").toString())) {
									params = new FrameLayout.LayoutParams((int) (3 * density), (int)((Integer.parseInt(redStringRed) * gridSize_y / 33-(gridSize_y * Integer.parseInt(Other_pos.get("y").toString())-gridSize_y*2/20-gridSize_y*4/33)+3-(gridSize_y / 10+gridSize_y * Integer.parseInt(S_Other.get("y").toString())+gridSize_y / 4 -Integer.parseInt(redStringRed) * gridSize_y / 33)) * density));
									params.gravity = Gravity.LEFT | Gravity.TOP;
									params.setMargins((int)(gridSize_x*(Integer.parseInt(S_Other.get("x").toString()) + 1) * density), (int)((gridSize_y / 10+gridSize_y * Integer.parseInt(Other_pos.get("y").toString()) -gridSize_y*2/20-gridSize_y*4/33) * density), 0, 0);
								} else {
									params = new FrameLayout.LayoutParams((int) (3 * density), (int)((gridSize_y / 10+gridSize_y * Integer.parseInt(S_Other.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(redStringRed) * gridSize_y / 33-(gridSize_y * Integer.parseInt(Other_pos.get("y").toString())-gridSize_y*2/20-gridSize_y*4/33)+3) * density));
									params.gravity = Gravity.LEFT | Gravity.TOP;
									params.setMargins((int)(gridSize_x*(Integer.parseInt(S_Other.get("x").toString()) + 1) * density), (int)((gridSize_y / 10+gridSize_y * Integer.parseInt(S_Other.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(redStringRed) * gridSize_y / 33)*density), 0, 0);
								}
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);

								grid = new View(this);
								grid.setBackgroundResource(childLine);
								params = new FrameLayout.LayoutParams((int)((gridSize_x*Integer.parseInt(Other_pos.get("x").toString())-gridSize_x*2/5-(gridSize_x*(Integer.parseInt(S_Other.get("x").toString()) + 1)+gridSize_x*2/5)) * density), (int) (3 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_x*(Integer.parseInt(S_Other.get("x").toString()) + 1)+gridSize_x*2/5) * density), (int)((gridSize_y / 10+gridSize_y * Integer.parseInt(Other_pos.get("y").toString()) -gridSize_y*2/20-gridSize_y*4/33) * density), 0, 0);
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);

								grid = new View(this);
								grid.setBackgroundResource(childLine);
								params = new FrameLayout.LayoutParams((int) (3 * density), (int)((gridSize_y * Integer.parseInt(Other_pos.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(redStringRed) * gridSize_y / 33-(gridSize_y * Integer.parseInt(Other_pos.get("y").toString())-gridSize_y*2/20-gridSize_y*4/33)) * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_x*Integer.parseInt(Other_pos.get("x").toString())-gridSize_x*2/5) * density), (int)((gridSize_y / 10+gridSize_y * Integer.parseInt(Other_pos.get("y").toString()) -gridSize_y*2/20-gridSize_y*4/33) * density), 0, 0);
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);

								grid = new View(this);
								grid.setBackgroundResource(childLine);
								params = new FrameLayout.LayoutParams((int) (gridSize_x * 2/5 * density), (int) (3 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_x * Integer.parseInt(Other_pos.get("x").toString())-gridSize_x*2/5) * density), (int)((gridSize_y / 10+gridSize_y * Integer.parseInt(Other_pos.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(redStringRed) * gridSize_y / 33) * density), 0, 0);
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);
							}
						}
					}
				}
			}

			// red lines to the real parents
			if (child.get("realFatherId") != null && child.get("realFatherId").toString().length() != 0 && Integer.parseInt(child.get("realFatherId").toString()) != 0
					|| child.get("realMotherId") != null && child.get("realMotherId").toString().length() != 0 && Integer.parseInt(child.get("realMotherId").toString()) != 0) {

				// Each real-parent id must be present, non-empty and not 0 before it is parsed.
				// The empty-string test keeps parseInt from seeing "". An id that is given but not
				// in personList leaves that side null.
				Map realParent_fatherData;
				if (child.get("realFatherId") != null && child.get("realFatherId").toString().length() != 0 && Integer.parseInt(child.get("realFatherId").toString()) != 0)
					realParent_fatherData = (Map)personList.get(child.get("realFatherId").toString());
				else
					realParent_fatherData = null;
				Map realParent_motherData;
				if (child.get("realMotherId") != null && child.get("realMotherId").toString().length() != 0 && Integer.parseInt(child.get("realMotherId").toString()) != 0)
					realParent_motherData = (Map)personList.get(child.get("realMotherId").toString());
				else
					realParent_motherData = null;
				if (realParent_fatherData == null && realParent_motherData == null)
					return;
				int child_x = Integer.parseInt(childData.get("x").toString());
				int child_y = Integer.parseInt(childData.get("y").toString());
				int real_parent_fa_x = 0;
				int real_parent_fa_y = 0;
				int real_parent_mo_x = 0;
				int real_parent_mo_y = 0;

				if (realParent_fatherData != null){
					real_parent_fa_x = Integer.parseInt(realParent_fatherData.get("x").toString());
					real_parent_fa_y = Integer.parseInt(realParent_fatherData.get("y").toString());
				}

				if (realParent_motherData != null){
					real_parent_mo_x = Integer.parseInt(realParent_motherData.get("x").toString());
					real_parent_mo_y = Integer.parseInt(realParent_motherData.get("y").toString());
				}

				boolean isEmptyOther = false;
				int other_x;
				int other_y;

				if (realParent_fatherData == null){
					other_x = Integer.parseInt(realParent_motherData.get("x").toString());
					other_y = Integer.parseInt(realParent_motherData.get("y").toString());
					isEmptyOther = true;
				} else if (realParent_motherData == null) {
					other_x = Integer.parseInt(realParent_fatherData.get("x").toString());
					other_y = Integer.parseInt(realParent_fatherData.get("y").toString());
					isEmptyOther = true;
				} else if (Integer.parseInt(realParent_fatherData.get("x").toString()) < Integer.parseInt(realParent_motherData.get("x").toString())) {
					other_x = Integer.parseInt(realParent_fatherData.get("x").toString());
					other_y = Integer.parseInt(realParent_fatherData.get("y").toString());
					Integer.parseInt(realParent_motherData.get("x").toString());
				} else {
					other_x = Integer.parseInt(realParent_motherData.get("x").toString());
					other_y = Integer.parseInt(realParent_motherData.get("y").toString());
					Integer.parseInt(realParent_fatherData.get("x").toString());
				}

				// Real parents share the same offset maps as registered parents. If the real
				// parents sit in the same cells as the registered ones, the key matches and the
				// earlier offset is reused. A different pair on the same row takes the next
				// offset, so its bar does not lie on top of the other.
				String string_position = real_parent_fa_x + "_" + real_parent_fa_y + "_" + real_parent_mo_x + "_" + real_parent_mo_y;
				String parent_position = null;

				if (drawnChildLineParentPosition.get(string_position) != null) {
					parent_position = drawnChildLineParentPosition.get(string_position).toString();
				}

				// The same 0-4 cycle as for registered parents, counted on the row of the real
				// parent that anchors the line.
				if (parent_position == null) {
					String mostUrethra = null;
					if (this.drawnChildLineYGridCount.get(other_y) != null) {
						mostUrethra = this.drawnChildLineYGridCount.get(other_y).toString();
					}
					if (mostUrethra == null) {
						parent_position = "0";
					} else {
						int mostUrethraStrategyCount = Integer.parseInt(mostUrethra);
						if (mostUrethraStrategyCount < 4) {
							parent_position = Integer.toString(Integer.parseInt(mostUrethra)+1);
						} else {
							parent_position = "0";
						}
					}

					drawnChildLineParentPosition.put(string_position, parent_position);
					this.drawnChildLineYGridCount.put(other_y, parent_position);
				}

				int goalSnapshot = 0;
				if (realParent_fatherData != null && realParent_motherData != null){
					// This key uses the raw realFatherId and realMotherId values of the child. It
					// matches drawnSpouseLineId only if they print the same as the personId values
					// used to build that map.
					String spousePositionKey = child.get("realFatherId") + "_" + child.get("realMotherId");
					if (drawnSpouseLineId.get(spousePositionKey) != null && drawnSpouseLineId.containsKey(spousePositionKey))
						goalSnapshot = Integer.parseInt(drawnSpouseLineId.get(spousePositionKey).toString());
				}

				drawnChildLine.add(child.get("personId").toString());
				childLineNum++;
				// Real-parent lines use red_child_line regardless of offset; only "newData"
				// changes it. Bars at different offsets here differ in height only, not in
				// drawable.
				int redLine = R.drawable.red_child_line;

				if ((realParent_fatherData != null && realParent_fatherData.containsKey("newData")) ||
						(realParent_motherData != null && realParent_motherData.containsKey("newData")) ||
						(childData.containsKey("newData"))){
					redLine = R.drawable.child_line_new;
				}

				density = getResources().getDisplayMetrics().density;

				Context context = getApplicationContext();
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				FrameLayout layout = (FrameLayout) findViewById(R.id.frameLayout);
				View grid;
				FrameLayout.LayoutParams params;

				if (isHorizontal) {
					if (other_y < child_y) {
						if (isEmptyOther) {
							grid = new View(this);
							grid.setBackgroundResource(redLine);
							params = new FrameLayout.LayoutParams((int)((gridSize_y / 10+gridSize_y * child_y-gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33 - (gridSize_y * other_y+gridSize_y * 102/150)+2) * density), (int) (2 * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_y*other_y+gridSize_y*102/150)*density), (int)((gridSize_x*1/2+gridSize_x*other_x)*density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(redLine);
							if (child_x > other_x) {
								params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_x * child_x-gridSize_x * other_x) * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_y / 10+gridSize_y * child_y-gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), (int)((gridSize_x*1/2+gridSize_x*other_x)*density), 0, 0);
							} else {
								params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_x * other_x-gridSize_x * child_x) * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_y / 10+gridSize_y * child_y-gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), (int)((gridSize_x*1/2+gridSize_x*child_x)*density), 0, 0);
							}
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(redLine);
							params = new FrameLayout.LayoutParams((int)((gridSize_y * 15/100-(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), (int) (2 * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_y / 10+child_y * gridSize_y - gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), (int)((gridSize_x*1/2+gridSize_x*child_x)*density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);
						} else {
							grid = new View(this);
							grid.setBackgroundResource(redLine);
							params = new FrameLayout.LayoutParams((int) (2 * density), (int) (gridSize_x * 1/2 * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_y / 10+gridSize_y * other_y+gridSize_y / 4 -gridSize_y * goalSnapshot / 33) * density), (int)(gridSize_x*(other_x+1)*density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(redLine);
							params = new FrameLayout.LayoutParams((int)((gridSize_y*child_y -gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33-(gridSize_y*other_y+gridSize_y / 4 -gridSize_y * goalSnapshot / 33)+2) * density), (int) (2 * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_y / 10+gridSize_y * other_y+gridSize_y / 4 -goalSnapshot * gridSize_y / 33) * density), (int)((gridSize_x*(other_x+1)+gridSize_x*1/2)*density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(redLine);
							if (child_x > other_x) {
								params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_x*1/2+gridSize_x * child_x-(gridSize_x*(other_x+1)+gridSize_x*1/2)) * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_y / 10+gridSize_y * child_y-gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), (int)(((other_x+1)*gridSize_x+gridSize_x*1/2)*density), 0, 0);
							} else {
								params = new FrameLayout.LayoutParams((int) (2 * density), (int)(((other_x+1)*gridSize_x+gridSize_x*1/2-(gridSize_x*1/2+gridSize_x*child_x))*density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_y / 10+gridSize_y * child_y-gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), (int)((gridSize_x*1/2+gridSize_x*child_x)*density), 0, 0);
							}
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(redLine);
							// Same stub as the registered-parent case, placed on the child's
							// column centre at its bar level.
							params = new FrameLayout.LayoutParams((int)((gridSize_y * 15/100-(Integer.parseInt(parent_position) + 1)*gridSize/33) * density), (int) (2 * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_y / 10+child_y * gridSize_y -gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), (int)((gridSize_x*1/2+gridSize_x*child_x)*density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);
						}
					} else {
						grid = new View(this);
						grid.setBackgroundResource(redLine);
						params = new FrameLayout.LayoutParams((int) (2 * density), (int) (gridSize_x * 1/2 * density));
						params.gravity = Gravity.LEFT | Gravity.TOP;
						params.setMargins((int)((gridSize_y / 10+gridSize_y * other_y+gridSize_y / 4 -gridSize_y * goalSnapshot / 33) * density), (int)(gridSize_x*(other_x+1)*density), 0, 0);
						grid.setLayoutParams(params);
						grid.setTag("line");
						layout.addView(grid);

						grid = new View(this);
						grid.setBackgroundResource(redLine);
						params = new FrameLayout.LayoutParams((int)((gridSize_y * other_y+gridSize_y / 4 -goalSnapshot * gridSize_y / 33+2-gridSize_y * child_y+gridSize_y / 4-(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), (int) (2 * density));
						params.gravity = Gravity.LEFT | Gravity.TOP;
						params.setMargins((int)((gridSize_y / 10+gridSize_y * child_y -gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), (int)((gridSize_x*(other_x+1)+gridSize_x*1/2)*density), 0, 0);
						grid.setLayoutParams(params);
						grid.setTag("line");
						layout.addView(grid);

						grid = new View(this);
						grid.setBackgroundResource(redLine);
						if (child_x > other_x) {
							params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_x*1/2+gridSize_x * child_x-(gridSize_x*(other_x+1)+gridSize_x*1/2)) * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_y / 10+gridSize_y * child_y-gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), (int)(((other_x+1)*gridSize_x+gridSize_x*1/2)*density), 0, 0);
						} else {
							params = new FrameLayout.LayoutParams((int) (2 * density), (int)(((other_x+1)*gridSize_x+gridSize_x*1/2-(gridSize_x*1/2+gridSize_x*child_x))*density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_y / 10+gridSize_y * child_y-gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), (int)((gridSize_x*1/2+gridSize_x*child_x)*density), 0, 0);
						}
						grid.setLayoutParams(params);
						grid.setTag("line");
						layout.addView(grid);

						grid = new View(this);
						grid.setBackgroundResource(redLine);
						params = new FrameLayout.LayoutParams((int)((gridSize_y * 15/100-(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), (int) (2 * density));
						params.gravity = Gravity.LEFT | Gravity.TOP;
						params.setMargins((int)((gridSize_y / 10+child_y * gridSize_y -gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), (int)((gridSize_x*1/2+gridSize_x*child_x)*density), 0, 0);
						grid.setLayoutParams(params);
						grid.setTag("line");
						layout.addView(grid);
					}
				} else {
					// The test is written the other way round from the registered-parent branch. A
					// real parent on the same row as the child or a later row gets the upward
					// couple form. A lone real parent uses the centre drop only when the child is
					// on a later row.
					if (other_y >= child_y) {
						grid = new View(this);
						grid.setBackgroundResource(redLine);
						params = new FrameLayout.LayoutParams((int) (gridSize_x * 1/2 * density), (int) (2 * density));
						params.gravity = Gravity.LEFT | Gravity.TOP;
						params.setMargins((int)(gridSize_x*(other_x+1)*density), (int)((gridSize_y / 10+gridSize_y * other_y+gridSize_y / 4 -gridSize_y * goalSnapshot / 33) * density), 0, 0);
						grid.setLayoutParams(params);
						grid.setTag("line");
						layout.addView(grid);

						grid = new View(this);
						grid.setBackgroundResource(redLine);
						// Upward length as for registered parents: couple level + 2 minus the bar
						// level, with the top margin at the child's bar.
						params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_y * other_y+gridSize_y / 4 -goalSnapshot * gridSize_y / 33+2-gridSize_y * child_y+gridSize_y / 4-(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density));
						params.gravity = Gravity.LEFT | Gravity.TOP;
						params.setMargins((int)((gridSize_x*(other_x+1)+gridSize_x*1/2)*density), (int)((gridSize_y / 10+gridSize_y * child_y -gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), 0, 0);
						grid.setLayoutParams(params);
						grid.setTag("line");
						layout.addView(grid);

						grid = new View(this);
						grid.setBackgroundResource(redLine);
						if (child_x > other_x) {
							params = new FrameLayout.LayoutParams((int)((gridSize_x*1/2+gridSize_x * child_x-(gridSize_x*(other_x+1)+gridSize_x*1/2)) * density), (int) (2 * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)(((other_x+1)*gridSize_x+gridSize_x*1/2)*density), (int)((gridSize_y / 10+gridSize_y * child_y-gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), 0, 0);
						} else {
							params = new FrameLayout.LayoutParams((int)(((other_x+1)*gridSize_x+gridSize_x*1/2-(gridSize_x*1/2+gridSize_x*child_x))*density), (int) (2 * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_x*1/2+gridSize_x*child_x)*density), (int)((gridSize_y / 10+gridSize_y * child_y-gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), 0, 0);
						}
						grid.setLayoutParams(params);
						grid.setTag("line");
						layout.addView(grid);

						grid = new View(this);
						grid.setBackgroundResource(redLine);
						params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_y * 21/100-(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density));
						params.gravity = Gravity.LEFT | Gravity.TOP;
						params.setMargins((int)((gridSize_x*1/2+gridSize_x*child_x)*density), (int)((gridSize_y / 10+child_y * gridSize_y -gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), 0, 0);
						grid.setLayoutParams(params);
						grid.setTag("line");
						layout.addView(grid);
					} else {
						if (isEmptyOther) {
							grid = new View(this);
							grid.setBackgroundResource(redLine);
							// Same numbers as the registered case. A lone real parent at (2,1) and
							// a child at (4,3) with offset 1 give a drop from 173 dp of length
							// 120.
							params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_y / 10+gridSize_y * child_y-gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33 - (gridSize_y * other_y+gridSize_y * 73/100)+2) * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_x*1/2+gridSize_x*other_x)*density), (int)((gridSize_y*other_y+gridSize_y*73/100)*density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(redLine);
							if (child_x > other_x) {
								params = new FrameLayout.LayoutParams((int)((gridSize_x * child_x-gridSize_x * other_x) * density), (int) (2 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_x*1/2+gridSize_x*other_x)*density), (int)((gridSize_y / 10+gridSize_y * child_y-gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), 0, 0);
							} else {
								params = new FrameLayout.LayoutParams((int)((gridSize_x * other_x-gridSize_x * child_x) * density), (int) (2 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_x*1/2+gridSize_x*child_x)*density), (int)((gridSize_y / 10+gridSize_y * child_y-gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), 0, 0);
							}
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(redLine);
							params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_y * 21/100-(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_x*1/2+gridSize_x*child_x)*density), (int)((gridSize_y / 10+child_y * gridSize_y - gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);
						} else {
							grid = new View(this);
							grid.setBackgroundResource(redLine);
							params = new FrameLayout.LayoutParams((int) (gridSize_x * 1/2 * density), (int) (2 * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)(gridSize_x*(other_x+1)*density), (int)((gridSize_y / 10+gridSize_y * other_y+gridSize_y / 4 -gridSize_y * goalSnapshot / 33) * density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(redLine);
							params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_y*child_y -gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33-(gridSize_y*other_y+gridSize_y / 4 -gridSize_y * goalSnapshot / 33)+2) * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_x*(other_x+1)+gridSize_x*1/2)*density), (int)((gridSize_y / 10+gridSize_y * other_y+gridSize_y / 4 -goalSnapshot * gridSize_y / 33) * density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(redLine);
							if (child_x > other_x) {
								params = new FrameLayout.LayoutParams((int)((gridSize_x*1/2+gridSize_x * child_x-(gridSize_x*(other_x+1)+gridSize_x*1/2)) * density), (int) (2 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)(((other_x+1)*gridSize_x+gridSize_x*1/2)*density), (int)((gridSize_y / 10+gridSize_y * child_y-gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), 0, 0);
							} else {
								params = new FrameLayout.LayoutParams((int)(((other_x+1)*gridSize_x+gridSize_x*1/2-(gridSize_x*1/2+gridSize_x*child_x))*density), (int) (2 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_x*1/2+gridSize_x*child_x)*density), (int)((gridSize_y / 10+gridSize_y * child_y-gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), 0, 0);
							}
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);

							grid = new View(this);
							grid.setBackgroundResource(redLine);
							params = new FrameLayout.LayoutParams((int) (2 * density), (int)((gridSize_y * 21/100-(Integer.parseInt(parent_position) + 1)*gridSize/33) * density));
							params.gravity = Gravity.LEFT | Gravity.TOP;
							params.setMargins((int)((gridSize_x*1/2+gridSize_x*child_x)*density), (int)((gridSize_y / 10+child_y * gridSize_y -gridSize_y / 4+(Integer.parseInt(parent_position) + 1) * gridSize_y / 33) * density), 0, 0);
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);
						}
					}
				}

				// The first lookup uses the string form and the second the raw value, the same
				// pattern as for registered parents. A side counts only when its lookup returns
				// non-null.
				int key_real_parent_fa = 0;
				int key_real_parent_mo = 0;
				if (child.get("realFatherId") != null && personList.get(child.get("realFatherId").toString()) != null )
					key_real_parent_fa = Integer.parseInt(child.get("realFatherId").toString());
				if (child.get("realMotherId") != null && personList.get(child.get("realMotherId")) != null )
					key_real_parent_mo = Integer.parseInt(child.get("realMotherId").toString());
				if (key_real_parent_fa != 0 && key_real_parent_mo != 0) {
					Boolean realEvent = false;
					for (int k = 0; k < familyTreeSpouse.size(); k++){
						Map SpouseListTf = (Map)familyTreeSpouse.get(k);
						if (Integer.parseInt(SpouseListTf.get("husbandId").toString()) == key_real_parent_fa && Integer.parseInt(SpouseListTf.get("wifeId").toString()) == key_real_parent_mo)
							realEvent = true;
					}
					// real parents not registered as spouses get their own connecting line
					if (realEvent == false) {
						// The same-row versus different-row split matches the registered-parent
						// couple line. It uses the real parents' own rows and the real-parent
						// offset.
						int fw_y = real_parent_fa_y-real_parent_mo_y;
						if (fw_y == 0) {
							grid = new View(this);
							grid.setBackgroundResource(redLine);
							if (isHorizontal) {
								params = new FrameLayout.LayoutParams((int) (3 * density), (int) ((child_x-other_x-1)*gridSize_x*density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_y / 10+gridSize_y * other_y +gridSize_y / 4 -Integer.parseInt(parent_position) * gridSize_y / 33)*density), (int)((gridSize_x * (other_x + 1)) * density), 0, 0);
							} else {
								params = new FrameLayout.LayoutParams((int) ((child_x-other_x-1)*gridSize_x*density), (int) (3 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_x * (other_x + 1)) * density), (int)((gridSize_y / 10+gridSize_y * other_y +gridSize_y / 4 -Integer.parseInt(parent_position) * gridSize_y / 33)*density), 0, 0);
							}
							grid.setLayoutParams(params);
							grid.setTag("line");
							layout.addView(grid);
						} else {
							Map only_other;
							Map or_pos;
							// On equal x the real mother becomes only_other and anchors the route.
							if (real_parent_fa_x < real_parent_mo_x) {
								only_other = realParent_fatherData;
								or_pos = realParent_motherData;
							} else {
								only_other = realParent_motherData;
								or_pos = realParent_fatherData;
							}

							if (isHorizontal) {
								grid = new View(this);
								grid.setBackgroundResource(redLine);
								params = new FrameLayout.LayoutParams((int) (3 * density), (int) (gridSize_x * 2/5 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_y / 10+gridSize_y * Integer.parseInt(only_other.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(parent_position) * gridSize_y / 33) * density), (int)(gridSize_x*(Integer.parseInt(only_other.get("x").toString()) + 1) * density), 0, 0);
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);

								grid = new View(this);
								grid.setBackgroundResource(redLine);
								if (Integer.parseInt(or_pos.get("y").toString()) > Integer.parseInt(only_other.get("y").toString())) {
									params = new FrameLayout.LayoutParams((int)((Integer.parseInt(parent_position) * gridSize_y / 33-(gridSize_y * Integer.parseInt(or_pos.get("y").toString())-gridSize_y*2/20-gridSize_y*4/33)+3-(gridSize_y / 10+gridSize_y * Integer.parseInt(only_other.get("y").toString())+gridSize_y / 4 -Integer.parseInt(parent_position) * gridSize_y / 33)) * density), (int) (3 * density));
									params.gravity = Gravity.LEFT | Gravity.TOP;
									params.setMargins((int)((gridSize_y / 10+gridSize_y * Integer.parseInt(or_pos.get("y").toString()) -gridSize_y*2/20-gridSize_y*4/33) * density), (int)(gridSize_x*(Integer.parseInt(only_other.get("x").toString()) + 1) * density), 0, 0);
								} else {
									params = new FrameLayout.LayoutParams((int)((gridSize_y / 10+gridSize_y * Integer.parseInt(only_other.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(parent_position) * gridSize_y / 33-(gridSize_y * Integer.parseInt(or_pos.get("y").toString())-gridSize_y*2/20-gridSize_y*4/33)+3) * density), (int) (3 * density));
									params.gravity = Gravity.LEFT | Gravity.TOP;
									params.setMargins((int)((gridSize_y / 10+gridSize_y * Integer.parseInt(only_other.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(parent_position) * gridSize_y / 33)*density), (int)(gridSize_x*(Integer.parseInt(only_other.get("x").toString()) + 1) * density), 0, 0);
								}
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);

								grid = new View(this);
								grid.setBackgroundResource(redLine);
								params = new FrameLayout.LayoutParams((int) (3 * density), (int)((gridSize_x*Integer.parseInt(or_pos.get("x").toString())-gridSize_x*2/5-(gridSize_x*(Integer.parseInt(only_other.get("x").toString()) + 1)+gridSize_x*2/5)) * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_y / 10+gridSize_y * Integer.parseInt(or_pos.get("y").toString()) -gridSize_y*2/20-gridSize_y*4/33) * density), (int)((gridSize_x*(Integer.parseInt(only_other.get("x").toString()) + 1)+gridSize_x*2/5) * density), 0, 0);
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);

								grid = new View(this);
								grid.setBackgroundResource(redLine);
								params = new FrameLayout.LayoutParams((int)((gridSize_y * Integer.parseInt(or_pos.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(parent_position) * gridSize_y / 33-(gridSize_y * Integer.parseInt(or_pos.get("y").toString())-gridSize_y*2/20-gridSize_y*4/33)) * density), (int) (3 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_y / 10+gridSize_y * Integer.parseInt(or_pos.get("y").toString()) -gridSize_y*2/20-gridSize_y*4/33) * density), (int)((gridSize_x*Integer.parseInt(or_pos.get("x").toString())-gridSize_x*2/5) * density), 0, 0);
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);

								grid = new View(this);
								grid.setBackgroundResource(redLine);
								params = new FrameLayout.LayoutParams((int) (3 * density), (int) (gridSize_x * 2/5 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_y / 10+gridSize_y * Integer.parseInt(or_pos.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(parent_position) * gridSize_y / 33) * density), (int)((gridSize_x * Integer.parseInt(or_pos.get("x").toString())-gridSize_x*2/5) * density), 0, 0);
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);
							} else {
								grid = new View(this);
								grid.setBackgroundResource(redLine);
								params = new FrameLayout.LayoutParams((int) (gridSize_x * 2/5 * density), (int) (3 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								// The vertical first stub starts 3 dp further right than its
								// registered-parent counterpart. Its level uses the real-parent
								// offset without the +1 step.
								params.setMargins((int)((gridSize_x*(Integer.parseInt(only_other.get("x").toString()) + 1)+3) * density), (int)((gridSize_y / 10+gridSize_y * Integer.parseInt(only_other.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(parent_position) * gridSize_y / 33) * density), 0, 0);
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);

								grid = new View(this);
								grid.setBackgroundResource(redLine);
								if (Integer.parseInt(or_pos.get("y").toString()) > Integer.parseInt(only_other.get("y").toString())) {
									params = new FrameLayout.LayoutParams((int) (3 * density), (int)((Integer.parseInt(parent_position) * gridSize_y / 33-(gridSize_y * Integer.parseInt(or_pos.get("y").toString())-gridSize_y*2/20-gridSize_y*4/33)+3-(gridSize_y / 10+gridSize_y * Integer.parseInt(only_other.get("y").toString())+gridSize_y / 4 -Integer.parseInt(parent_position) * gridSize_y / 33)) * density));
									params.gravity = Gravity.LEFT | Gravity.TOP;
									params.setMargins((int)(gridSize_x*(Integer.parseInt(only_other.get("x").toString()) + 1) * density), (int)((gridSize_y / 10+gridSize_y * Integer.parseInt(or_pos.get("y").toString()) -gridSize_y*2/20-gridSize_y*4/33) * density), 0, 0);
								} else {
									params = new FrameLayout.LayoutParams((int) (3 * density), (int)((gridSize_y / 10+gridSize_y * Integer.parseInt(only_other.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(parent_position) * gridSize_y / 33-(gridSize_y * Integer.parseInt(or_pos.get("y").toString())-gridSize_y*2/20-gridSize_y*4/33)+3) * density));
									params.gravity = Gravity.LEFT | Gravity.TOP;
									params.setMargins((int)(gridSize_x*(Integer.parseInt(only_other.get("x").toString()) + 1) * density), (int)((gridSize_y / 10+gridSize_y * Integer.parseInt(only_other.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(parent_position) * gridSize_y / 33)*density), 0, 0);
								}
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);

								grid = new View(this);
								grid.setBackgroundResource(redLine);
								params = new FrameLayout.LayoutParams((int)((gridSize_x*Integer.parseInt(or_pos.get("x").toString())-gridSize_x*2/5-(gridSize_x*(Integer.parseInt(only_other.get("x").toString()) + 1)+gridSize_x*2/5)) * density), (int) (3 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_x*(Integer.parseInt(only_other.get("x").toString()) + 1)+gridSize_x*2/5) * density), (int)((gridSize_y / 10+gridSize_y * Integer.parseInt(or_pos.get("y").toString()) -gridSize_y*2/20-gridSize_y*4/33) * density), 0, 0);
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);

								grid = new View(this);
								grid.setBackgroundResource(redLine);
								params = new FrameLayout.LayoutParams((int) (3 * density), (int)((gridSize_y * Integer.parseInt(or_pos.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(parent_position) * gridSize_y / 33-(gridSize_y * Integer.parseInt(or_pos.get("y").toString())-gridSize_y*2/20-gridSize_y*4/33)) * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_x*Integer.parseInt(or_pos.get("x").toString())-gridSize_x*2/5) * density), (int)((gridSize_y / 10+gridSize_y * Integer.parseInt(or_pos.get("y").toString()) -gridSize_y*2/20-gridSize_y*4/33) * density), 0, 0);
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);

								grid = new View(this);
								grid.setBackgroundResource(redLine);
								params = new FrameLayout.LayoutParams((int) (gridSize_x * 2/5 * density), (int) (3 * density));
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.setMargins((int)((gridSize_x * Integer.parseInt(or_pos.get("x").toString())-gridSize_x*2/5) * density), (int)((gridSize_y / 10+gridSize_y * Integer.parseInt(or_pos.get("y").toString()) +gridSize_y / 4 -Integer.parseInt(parent_position) * gridSize_y / 33) * density), 0, 0);
								grid.setLayoutParams(params);
								grid.setTag("line");
								layout.addView(grid);
							}
						}
					}
				}
			}
        }
    }
}
