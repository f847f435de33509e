package net.obdefen.myojiFamilyTreeNippon;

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
 * Activity that draws the family tree. The method here adds the spouse connectors as plain views
 * on R.id.frameLayout. A person in grid cell (x, y) sits at dp offsets gridSize_x*x and
 * gridSize_y*y; in horizontal mode the two screen axes swap.
 */
public class FamilyTreeActivity extends TemplateFamilyTreeActivity implements MyDialogFragment.Callback {

	/**
	 * Each entry is a Map with "husbandId" and "wifeId". Both are read through toString() and
	 * looked up as String keys in personList.
	 */
	ArrayList familyTreeSpouse = new ArrayList();

	/**
	 * Occupied grid cells as "x,y" strings, e.g. "3,2". A spouse line takes a detour when a cell
	 * between the pair is in this set.
	 */
	HashSet usedGrid = new HashSet();
	/**
	 * Key "husbandRow_wifeRow" relative to minY, value the last shift slot ("0" to "4") as a
	 * String. drawSpouseLine never clears it, so slots keep cycling across calls.
	 */
	Map drawnSpouseLineYGridCount = new HashMap();
	/**
	 * Key is the husband's personId, "_", then the wife's personId; value is the shift slot used
	 * for that couple.
	 */
	Map drawnSpouseLineId = new HashMap();

	/**
	 * Person id (String) to a coordinate Map with "x", "y", "personId" and optionally "newData". x
	 * and y must parse as int, or Integer.parseInt throws NumberFormatException.
	 */
	LinkedHashMap personList = new LinkedHashMap();

	/**
	 * Cell size in dp, before scaling by display density. drawSpouseLine overwrites both values
	 * from isHorizontal.
	 */
	int gridSize_x=50;
	int gridSize_y=100;
	/**
	 * Subtracted from rows in the slot key, so row minY becomes 1.
	 */
	int minY = 0;

	/**
	 * When true, a person's row y runs along the screen's x axis and column x along its y axis.
	 */
	boolean isHorizontal = false;

	/**
	 * Draws the lines joining each pair of spouses onto the family tree layout.
	 */
	void drawSpouseLine(){
		// Rows are 150 dp apart in horizontal mode and 100 dp in vertical mode; columns are 50 dp
		// in both.
		if(isHorizontal){
			gridSize_x=50;
			gridSize_y=150;
		}else{
			gridSize_x=50;
			gridSize_y=100;
		}

		for(int a=0; a<familyTreeSpouse.size(); a++){
			Map relationA = (Map)familyTreeSpouse.get(a);

			// A pair is skipped when either spouse has no entry in personList, so spouses outside
			// the drawn tree get no line.
			if(!personList.containsKey(relationA.get("husbandId").toString()) || !personList.containsKey(relationA.get("wifeId").toString())){
				continue;
			}

			Map husbandCoordinate = (Map)personList.get(relationA.get("husbandId").toString());
			Map wifeCoordinate = (Map)personList.get(relationA.get("wifeId").toString());

			// Null entries and entries without "x" are skipped as well; "y" and "personId" are
			// then read without a check.
			if(husbandCoordinate==null || wifeCoordinate==null || !husbandCoordinate.containsKey("x") || !wifeCoordinate.containsKey("x")){
				continue;
			}

			// order the pair so that leftCoordinate has the smaller x
			Map leftCoordinate;
			Map rightCoordinate;
			// Ties on x keep the husband on the left. From here on, left.x never exceeds right.x.
			if(Integer.parseInt(husbandCoordinate.get("x").toString()) > Integer.parseInt(wifeCoordinate.get("x").toString())){
				leftCoordinate = wifeCoordinate;
				rightCoordinate = husbandCoordinate;
			}else{
				leftCoordinate = husbandCoordinate;
				rightCoordinate = wifeCoordinate;
			}

			/**
			 * how many spouse lines are already drawn between the same pair of rows (up to 4);
			 * each further line uses its own drawable and is shifted a little
			 */
			String drawnSpouseLineYGridCountKey = (Integer.parseInt(husbandCoordinate.get("y").toString())-minY+1 + "_" + (Integer.parseInt(wifeCoordinate.get("y").toString())-minY+1));
			// The key uses husband then wife, so it depends on which spouse is in which row, not
			// on left or right. Example: minY = -1, husband row 0, wife row 1 gives "2_3".
			String drawnSpouseLineId_bef = (husbandCoordinate.get("personId").toString() + '_' + wifeCoordinate.get("personId").toString());
			String tempCount = "0";
			// The slot cycles 0,1,2,3,4,0: a missing entry or a stored "4" gives "0", anything
			// else gives the stored value plus one.
			if((drawnSpouseLineYGridCount.get(drawnSpouseLineYGridCountKey)!=null && Integer.parseInt(drawnSpouseLineYGridCount.get(drawnSpouseLineYGridCountKey).toString())<4)){
				tempCount = Integer.toString(Integer.parseInt(drawnSpouseLineYGridCount.get(drawnSpouseLineYGridCountKey).toString())+1);
			}

			// This check runs before the slot is stored, so a pair with both persons at cell (0,0)
			// uses up no slot.
			if(Integer.parseInt(leftCoordinate.get("x").toString())==0 && Integer.parseInt(leftCoordinate.get("y").toString())==0 && Integer.parseInt(rightCoordinate.get("x").toString())==0 && Integer.parseInt(rightCoordinate.get("y").toString())==0){
				continue;
			}
			drawnSpouseLineYGridCount.put(drawnSpouseLineYGridCountKey, tempCount);
			drawnSpouseLineId.put(drawnSpouseLineId_bef, tempCount);

			// Slot n selects spouse_line0 to spouse_line4. It also shifts the line n*gridSize_y/33
			// dp toward the top of the row, in int arithmetic. With gridSize_y 100, slot 1 gives 3
			// dp and slot 4 gives 12; with 150, slot 4 gives 18.
			int drawnSpouseLineDrawable_id = R.drawable.spouse_line0;
			if(tempCount.equals("1")){
				drawnSpouseLineDrawable_id = R.drawable.spouse_line1;
			}else if(tempCount.equals("2")){
				drawnSpouseLineDrawable_id = R.drawable.spouse_line2;
			}else if(tempCount.equals("3")){
				drawnSpouseLineDrawable_id = R.drawable.spouse_line3;
			}else if(tempCount.equals("4")){
				drawnSpouseLineDrawable_id = R.drawable.spouse_line4;
			}

			// If either spouse carries "newData", this drawable replaces the slot one; the slot
			// shift still applies.
			if(husbandCoordinate.containsKey("newData") || wifeCoordinate.containsKey("newData")){
				drawnSpouseLineDrawable_id = R.drawable.spouse_line_new;
			}

			FrameLayout.LayoutParams lparams;
			// Every size below is in dp, multiplied by density and truncated to int pixels.
			float scale = getResources().getDisplayMetrics().density;
			LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);

			// is any grid cell between the two persons on the left person's row occupied?
			boolean intermediatePerson = false;
			// Scans only the columns strictly between the two, on the left person's row. With
			// equal or adjacent columns the loop does not run.
			for(int i=0;i<Integer.parseInt(rightCoordinate.get("x").toString()) - Integer.parseInt(leftCoordinate.get("x").toString())-1;i++){
				if(usedGrid.contains((Integer.parseInt(leftCoordinate.get("x").toString())+i+1) + "," +Integer.parseInt(leftCoordinate.get("y").toString()))){
					intermediatePerson = true;
				}
			}

			// Both branches draw the same paths. Horizontal mode swaps width with height and left
			// margin with top margin, so the row coordinate goes to the left margin. Every stroke
			// is 3 dp thick.
			if(isHorizontal){
				if(Integer.parseInt(leftCoordinate.get("y").toString())==Integer.parseInt(rightCoordinate.get("y").toString())){
					if(intermediatePerson){
						// detour around the persons in between
						View pen = new View(this);
						pen.setBackgroundResource(drawnSpouseLineDrawable_id);
						lparams = new FrameLayout.LayoutParams( (int) ( 3 * scale), (int) ( gridSize_x * 2 / 5 * scale ) );
						lparams.gravity=Gravity.TOP | Gravity.LEFT;
						// Same-row detour in five strokes: stub out of the left person, up to the
						// detour track just above the row, across, down, then a stub into the
						// right person. A row's line sits at gridSize_y/10 + gridSize_y*y +
						// gridSize_y/4 - shift. Its detour track sits at gridSize_y/10 +
						// gridSize_y*y - gridSize_y*2/20 - gridSize_y*4/33, which is 150*y - 18
						// here.
						lparams.setMargins( (int) ( (gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 ) * scale), (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1) + 3 ) * scale),0,0);
						pen.setLayoutParams(lparams);
						pen.setTag("line");
						frameLayout.addView(pen);

						pen = new View(this);
						pen.setBackgroundResource(drawnSpouseLineDrawable_id);
						// Runs from the detour track to the row line; the +3 stretches it over the
						// thickness of the stroke it meets.
						lparams = new FrameLayout.LayoutParams( (int) ( ( gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 - ( gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) + 3 ) * scale), (int) ( 3 * scale ) );
						lparams.gravity=Gravity.TOP | Gravity.LEFT;
						lparams.setMargins( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) * scale), (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1) + 3 + gridSize_x * 2 / 5 ) * scale),0,0);
						pen.setLayoutParams(lparams);
						pen.setTag("line");
						frameLayout.addView(pen);

						pen = new View(this);
						pen.setBackgroundResource(drawnSpouseLineDrawable_id);
						lparams = new FrameLayout.LayoutParams( (int) ( 3 * scale ), (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 - ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + 3 + gridSize_x * 2 / 5 ) ) * scale) );
						lparams.gravity=Gravity.TOP | Gravity.LEFT;
						lparams.setMargins( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) * scale), (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1) + 3 + gridSize_x * 2 / 5 ) * scale),0,0);
						pen.setLayoutParams(lparams);
						pen.setTag("line");
						frameLayout.addView(pen);

						pen = new View(this);
						pen.setBackgroundResource(drawnSpouseLineDrawable_id);
						lparams = new FrameLayout.LayoutParams( (int) ( ( gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 - ( gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) ) * scale), (int) ( 3 * scale ) );
						lparams.gravity=Gravity.TOP | Gravity.LEFT;
						lparams.setMargins( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) * scale), (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 ) * scale),0,0);
						pen.setLayoutParams(lparams);
						pen.setTag("line");
						frameLayout.addView(pen);

						pen = new View(this);
						pen.setBackgroundResource(drawnSpouseLineDrawable_id);
						lparams = new FrameLayout.LayoutParams( (int) ( 3 * scale ), (int) ( gridSize_x * 2 / 5 * scale ) );
						lparams.gravity=Gravity.TOP | Gravity.LEFT;
						lparams.setMargins( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 ) * scale), (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 ) * scale),0,0);
						pen.setLayoutParams(lparams);
						pen.setTag("line");
						frameLayout.addView(pen);
					}else{
						// straight line between the two persons
						View pen = new View(this);
						pen.setBackgroundResource(drawnSpouseLineDrawable_id);
						// Spans only the gap cells, from the left person's far edge
						// gridSize_x*(left.x+1) to the right person's near edge. Adjacent columns
						// give length 0.
						lparams = new FrameLayout.LayoutParams( (int) (3 * scale ), (int) ( ( Integer.parseInt(rightCoordinate.get("x").toString()) - Integer.parseInt(leftCoordinate.get("x").toString()) -1 ) * gridSize_x * scale) );
						lparams.gravity=Gravity.TOP | Gravity.LEFT;
						lparams.setMargins( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33) * scale), (int) (gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) * scale),0,0);
						pen.setLayoutParams(lparams);
						pen.setTag("line");
						frameLayout.addView(pen);
					}
				}else{
					View pen = new View(this);
					pen.setBackgroundResource(drawnSpouseLineDrawable_id);
					// First stroke of every different-row path: a stub out of the left person
					// along its own row line. Its length is 2/5 of a cell plus 3 dp.
					lparams = new FrameLayout.LayoutParams( (int) ( 3 * scale), (int) ( ( gridSize_x * 2 / 5 + 3) * scale ) );
					lparams.gravity=Gravity.TOP | Gravity.LEFT;
					lparams.setMargins( (int) ( (gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33) * scale ), (int) (gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) * scale),0,0);
					pen.setLayoutParams(lparams);
					pen.setTag("line");
					frameLayout.addView(pen);

					// Extends the earlier scan to the right person's row as well. The flag keeps
					// any hit from the first scan.
					for(int i=1;i<Integer.parseInt(rightCoordinate.get("x").toString())-Integer.parseInt(leftCoordinate.get("x").toString());i++){
						if(usedGrid.contains((Integer.parseInt(leftCoordinate.get("x").toString())+i) + "," +Integer.parseInt(leftCoordinate.get("y").toString()))){
							intermediatePerson = true;
						}
						if(usedGrid.contains((Integer.parseInt(leftCoordinate.get("x").toString())+i) + "," +Integer.parseInt(rightCoordinate.get("y").toString()))){
							intermediatePerson = true;
						}
					}

					// the two persons are at most one grid apart in x
					boolean isSpouse = false;
					// Since left.x <= right.x, this holds exactly when the columns are equal or
					// adjacent. Then there is no room for a bend between them, so the detour path
					// is used.
					if(Integer.parseInt(leftCoordinate.get("x").toString())>=Integer.parseInt(rightCoordinate.get("x").toString()) -1 && Integer.parseInt(leftCoordinate.get("x").toString()) <= Integer.parseInt(rightCoordinate.get("x").toString())+1 ){
						isSpouse = true;
					}

					// Direct path in two strokes: across the rows at gridSize_x*(left.x+1) +
					// gridSize_x*2/5, then along the right person's row line into it.
					if(!intermediatePerson && !isSpouse){
						pen = new View(this);
						pen.setBackgroundResource(drawnSpouseLineDrawable_id);
						// The stroke starts at whichever row line comes first on screen, so its
						// length stays positive; the slot shift cancels out of the length.
						if(Integer.parseInt(rightCoordinate.get("y").toString())>Integer.parseInt(leftCoordinate.get("y").toString())){
							lparams = new FrameLayout.LayoutParams( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 - (gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33) ) * scale), (int) ( 3 * scale) );
							lparams.gravity=Gravity.TOP | Gravity.LEFT;
							lparams.setMargins( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 ) * scale ), (int) ( ( gridSize_x * (Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5) * scale ),0,0);
						}else{
							lparams = new FrameLayout.LayoutParams( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 - (gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33) ) * scale), (int) ( 3 * scale) );
							lparams.gravity=Gravity.TOP | Gravity.LEFT;
							lparams.setMargins( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 ) * scale ), (int) ( ( gridSize_x * (Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5) * scale ),0,0);
						}
						pen.setLayoutParams(lparams);
						pen.setTag("line");
						frameLayout.addView(pen);

						pen = new View(this);
						pen.setBackgroundResource(drawnSpouseLineDrawable_id);
						lparams = new FrameLayout.LayoutParams( (int) ( 3 * scale), (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 ) ) * scale) );
						lparams.gravity=Gravity.TOP | Gravity.LEFT;
						lparams.setMargins( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 ) * scale ), (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5) * scale ),0,0);
						pen.setLayoutParams(lparams);
						pen.setTag("line");
						frameLayout.addView(pen);
					}else{
						// detour around the persons in between
						pen = new View(this);
						pen.setBackgroundResource(drawnSpouseLineDrawable_id);

						// The detour track runs just above the row with the larger y. When the
						// right person's row is further along, the path drops to that row's track
						// and follows it.
						if(Integer.parseInt(rightCoordinate.get("y").toString())>Integer.parseInt(leftCoordinate.get("y").toString())){
							lparams = new FrameLayout.LayoutParams( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 - (gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33) + 3 ) * scale), (int) ( 3 * scale) );
							lparams.gravity=Gravity.TOP | Gravity.LEFT;
							lparams.setMargins( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 ) * scale), (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5) * scale),0,0);
							pen.setLayoutParams(lparams);
							pen.setTag("line");
							frameLayout.addView(pen);

							pen = new View(this);
							pen.setBackgroundResource(drawnSpouseLineDrawable_id);
							// Equal or adjacent columns: the track segment runs back from the bend
							// to gridSize_x*right.x - gridSize_x*2/5, so the line enters the right
							// person from its near side.
							if(isSpouse){
								lparams = new FrameLayout.LayoutParams( (int) ( 3 * scale), (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 - ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 ) ) * scale) );
								lparams.gravity=Gravity.TOP | Gravity.LEFT;
								lparams.setMargins( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) * scale), (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 ) * scale),0,0);
								pen.setLayoutParams(lparams);
								pen.setTag("line");
								frameLayout.addView(pen);
							}else{
								lparams = new FrameLayout.LayoutParams( (int) ( 3 * scale), (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 - ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 ) ) * scale) );
								lparams.gravity=Gravity.TOP | Gravity.LEFT;
								lparams.setMargins( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) * scale), (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 ) * scale),0,0);
								pen.setLayoutParams(lparams);
								pen.setTag("line");
								frameLayout.addView(pen);
							}

							// Final bend, from the track to the right row's line, before the
							// closing stub.
							pen = new View(this);
							pen.setBackgroundResource(drawnSpouseLineDrawable_id);
							lparams = new FrameLayout.LayoutParams( (int) ( ( gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 - ( gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) ) * scale), (int) ( 3 * scale) );
							lparams.gravity=Gravity.TOP | Gravity.LEFT;
							lparams.setMargins( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) * scale), (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 ) * scale),0,0);
							pen.setLayoutParams(lparams);
							pen.setTag("line");
							frameLayout.addView(pen);
						}else{
							// Right person on an earlier row: the track lies just above the left
							// person's row instead.
							lparams = new FrameLayout.LayoutParams( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 - (gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33) ) * scale), (int) ( 3 * scale) );
							lparams.gravity=Gravity.TOP | Gravity.LEFT;
							lparams.setMargins( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) * scale), (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5) * scale),0,0);
							pen.setLayoutParams(lparams);
							pen.setTag("line");
							frameLayout.addView(pen);

							pen = new View(this);
							pen.setBackgroundResource(drawnSpouseLineDrawable_id);
							if(isSpouse){
								lparams = new FrameLayout.LayoutParams( (int) ( 3 * scale), (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 - ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 ) ) * scale) );
								lparams.gravity=Gravity.TOP | Gravity.LEFT;
								lparams.setMargins( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) * scale), (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 ) * scale),0,0);
								pen.setLayoutParams(lparams);
								pen.setTag("line");
								frameLayout.addView(pen);
							}else{
								lparams = new FrameLayout.LayoutParams( (int) ( 3 * scale), (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 - ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 ) ) * scale) );
								lparams.gravity=Gravity.TOP | Gravity.LEFT;
								lparams.setMargins( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) * scale), (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 ) * scale),0,0);
								pen.setLayoutParams(lparams);
								pen.setTag("line");
								frameLayout.addView(pen);
							}

							// Joins the right row's line to the track above the left row, at the
							// bend column in front of the right person.
							pen = new View(this);
							pen.setBackgroundResource(drawnSpouseLineDrawable_id);
							lparams = new FrameLayout.LayoutParams( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 - (gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33) ) * scale), (int) ( 3 * scale) );
							lparams.gravity=Gravity.TOP | Gravity.LEFT;
							lparams.setMargins( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 ) * scale), (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 ) * scale),0,0);
							pen.setLayoutParams(lparams);
							pen.setTag("line");
							frameLayout.addView(pen);
						}

						// Closing stub into the right person, shared by both detour cases.
						pen = new View(this);
						pen.setBackgroundResource(drawnSpouseLineDrawable_id);
						lparams = new FrameLayout.LayoutParams( (int) ( 3 * scale), (int) ( gridSize_x * 2 / 5 * scale) );
						lparams.gravity=Gravity.TOP | Gravity.LEFT;
						lparams.setMargins( (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 ) * scale), (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 ) * scale),0,0);
						pen.setLayoutParams(lparams);
						pen.setTag("line");
						frameLayout.addView(pen);
					}
				}
			}else{
				// Vertical mode: column x goes to the left margin and row y to the top margin. In
				// the examples below, grid is 50 by 100 and slot is 0, so row 1's line is at 135
				// dp, row 2's at 235 dp, and row 2's track at 188 dp.
				if(Integer.parseInt(leftCoordinate.get("y").toString())==Integer.parseInt(rightCoordinate.get("y").toString())){
					if(intermediatePerson){
						// detour around the persons in between
						View p = new View(this);
						p.setBackgroundResource(drawnSpouseLineDrawable_id);
						// Example, left (1,2) and right (4,2): stub from x 103 to 123 at y 235,
						// then up at x 123 from 188 to 238. Then across from 123 to 180 at y 188,
						// down at x 180 to 235, and a stub from 180 to 200.
						lparams = new FrameLayout.LayoutParams( (int) ( gridSize_x * 2 / 5 * scale), (int) ( 3 * scale) );
						lparams.gravity=Gravity.TOP | Gravity.LEFT;
						lparams.setMargins( (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1) + 3) * scale ),(int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 )* scale),0,0);
						p.setLayoutParams(lparams);
						p.setTag("line");
						frameLayout.addView(p);

						p = new View(this);
						p.setBackgroundResource(drawnSpouseLineDrawable_id);
						// The +3 lets this stroke cover the 3 dp row line it meets, so the corner
						// shows no gap.
						lparams = new FrameLayout.LayoutParams( (int) ( 3 * scale), (int) ( ( gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 - ( gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) + 3 ) * scale) );
						lparams.gravity=Gravity.TOP | Gravity.LEFT;
						lparams.setMargins( (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1) + 3 + gridSize_x * 2 / 5 ) * scale ), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) * scale), 0, 0 );
						p.setLayoutParams(lparams);
						p.setTag("line");
						frameLayout.addView(p);

						p = new View(this);
						p.setBackgroundResource(drawnSpouseLineDrawable_id);
						lparams = new FrameLayout.LayoutParams( (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 - ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + 3 + gridSize_x * 2 / 5 ) ) * scale), (int) ( 3 * scale) );
						lparams.gravity=Gravity.TOP | Gravity.LEFT;
						lparams.setMargins( (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1) + 3 + gridSize_x * 2 / 5 ) * scale ), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) * scale), 0, 0 );
						p.setLayoutParams(lparams);
						p.setTag("line");
						frameLayout.addView(p);

						p = new View(this);
						p.setBackgroundResource(drawnSpouseLineDrawable_id);
						lparams = new FrameLayout.LayoutParams( (int) ( 3 * scale), (int) ( ( gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 - ( gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) ) * scale) );
						lparams.gravity=Gravity.TOP | Gravity.LEFT;
						lparams.setMargins( (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 ) * scale ), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) * scale), 0, 0 );
						p.setLayoutParams(lparams);
						p.setTag("line");
						frameLayout.addView(p);

						p = new View(this);
						p.setBackgroundResource(drawnSpouseLineDrawable_id);
						lparams = new FrameLayout.LayoutParams( (int) (gridSize_x * 2 / 5 * scale), (int) ( 3 * scale) );
						lparams.gravity=Gravity.TOP | Gravity.LEFT;
						lparams.setMargins( (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5) * scale ), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33)* scale ),0,0);
						p.setLayoutParams(lparams);
						p.setTag("line");
						frameLayout.addView(p);
					}else{
						// straight line between the two persons
						View pen = new View(this);
						pen.setBackgroundResource(drawnSpouseLineDrawable_id);
						// Example: left.x 1 and right.x 4 give a 100 dp line that starts 100 dp
						// from the left.
						lparams = new FrameLayout.LayoutParams( (int) ( ( Integer.parseInt(rightCoordinate.get("x").toString()) - Integer.parseInt(leftCoordinate.get("x").toString()) -1 ) * gridSize_x * scale), (int) (3 * scale ) );
						lparams.gravity=Gravity.TOP | Gravity.LEFT;
						lparams.setMargins( (int) (gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) * scale), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33) * scale),0,0);
						pen.setLayoutParams(lparams);
						pen.setTag("line");
						frameLayout.addView(pen);
					}
				}else{
					View pen = new View(this);
					pen.setBackgroundResource(drawnSpouseLineDrawable_id);
					// Stub 23 dp long (2/5 of 50, plus 3) from the left person's edge.
					lparams = new FrameLayout.LayoutParams( (int) ( ( gridSize_x * 2 / 5 + 3) * scale ), (int) (3 * scale) );
					lparams.gravity=Gravity.TOP | Gravity.LEFT;
					lparams.setMargins( (int) (gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) * scale), (int) ( (gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33) * scale) ,0,0);
					pen.setLayoutParams(lparams);
					pen.setTag("line");
					frameLayout.addView(pen);

					for(int i=1;i<Integer.parseInt(rightCoordinate.get("x").toString())-Integer.parseInt(leftCoordinate.get("x").toString());i++){
						if(usedGrid.contains((Integer.parseInt(leftCoordinate.get("x").toString())+i) + "," +Integer.parseInt(leftCoordinate.get("y").toString()))){
							intermediatePerson = true;
						}
						if(usedGrid.contains((Integer.parseInt(leftCoordinate.get("x").toString())+i) + "," +Integer.parseInt(rightCoordinate.get("y").toString()))){
							intermediatePerson = true;
						}
					}

					// the two persons are at most one grid apart in x
					boolean isSpouse = false;
					if(Integer.parseInt(leftCoordinate.get("x").toString())>=Integer.parseInt(rightCoordinate.get("x").toString()) -1 && Integer.parseInt(leftCoordinate.get("x").toString()) <= Integer.parseInt(rightCoordinate.get("x").toString())+1 ){
						isSpouse = true;
					}

					// Example, (1,1) to (4,2): stub from 100 to 123 at y 135, down at x 120 from
					// 135 to 235, then across from 120 to 200.
					if(!intermediatePerson && !isSpouse){
						View p = new View(this);
						p.setBackgroundResource(drawnSpouseLineDrawable_id);

						if(Integer.parseInt(rightCoordinate.get("y").toString())>Integer.parseInt(leftCoordinate.get("y").toString())){
							lparams = new FrameLayout.LayoutParams( (int) ( 3 * scale), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 - (gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33) ) * scale) );
							lparams.gravity=Gravity.TOP | Gravity.LEFT;
							lparams.setMargins( (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 ) * scale) ,(int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33)* scale) ,0,0);
						}else{
							lparams = new FrameLayout.LayoutParams( (int) ( 3 * scale), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 - (gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33) ) * scale) );
							lparams.gravity=Gravity.TOP | Gravity.LEFT;
							lparams.setMargins( (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 ) * scale) ,(int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33)* scale) ,0,0);
						}
						p.setLayoutParams(lparams);
						p.setTag("line");
						frameLayout.addView(p);

						p = new View(this);
						p.setBackgroundResource(drawnSpouseLineDrawable_id);
						lparams = new FrameLayout.LayoutParams( (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 ) ) * scale), (int) ( 3 * scale) );
						lparams.gravity=Gravity.TOP | Gravity.LEFT;
						lparams.setMargins( (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 ) * scale), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33)* scale),0,0);
						p.setLayoutParams(lparams);
						p.setTag("line");
						frameLayout.addView(p);
					}else{
						// detour around the persons in between
						pen = new View(this);
						pen.setBackgroundResource(drawnSpouseLineDrawable_id);

						// Example, (2,1) to (3,2): drop at x 170 from 135 to 191, then back along
						// y 188 from 170 to 130. Then down at x 130 to 237, and a stub from 130 to
						// 150 into the right person.
						if(Integer.parseInt(rightCoordinate.get("y").toString())>Integer.parseInt(leftCoordinate.get("y").toString())){
							lparams = new FrameLayout.LayoutParams( (int) ( 3 * scale ), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 - (gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33) + 3 ) * scale) );
							lparams.gravity=Gravity.TOP | Gravity.LEFT;
							lparams.setMargins( (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 ) * scale ), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 )* scale) ,0,0);
							pen.setLayoutParams(lparams);
							pen.setTag("line");
							frameLayout.addView(pen);

							pen = new View(this);
							pen.setBackgroundResource(drawnSpouseLineDrawable_id);
							if(isSpouse){
								lparams = new FrameLayout.LayoutParams( (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 - ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 ) ) * scale), (int) ( 3 * scale ) );
								lparams.gravity=Gravity.TOP | Gravity.LEFT;
								lparams.setMargins( (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 ) * scale), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) * scale) ,0,0);
								pen.setLayoutParams(lparams);
								pen.setTag("line");
								frameLayout.addView(pen);
							}else{
								lparams = new FrameLayout.LayoutParams( (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 - ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 ) ) * scale), (int) ( 3 * scale ) );
								lparams.gravity=Gravity.TOP | Gravity.LEFT;
								lparams.setMargins( (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 ) * scale ), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) * scale ) ,0,0);
								pen.setLayoutParams(lparams);
								pen.setTag("line");
								frameLayout.addView(pen);
							}

							pen = new View(this);
							pen.setBackgroundResource(drawnSpouseLineDrawable_id);
							// The +2 makes this stroke reach 2 dp into the 3 dp row line below it.
							lparams = new FrameLayout.LayoutParams( (int) ( 3 * scale ), (int) ( ( gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 - ( gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) + 2 ) * scale) );
							lparams.gravity=Gravity.TOP | Gravity.LEFT;
							lparams.setMargins( (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 ) * scale), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) * scale) , 0, 0 );
							pen.setLayoutParams(lparams);
							pen.setTag("line");
							frameLayout.addView(pen);
						}else{
							// Example, (2,2) to (3,1): up at x 170 from 235 to 188, then along y
							// 188 from 170 to 130. Then at x 130 from row 1's line at 135 down to
							// 190, and a stub into the right person at y 135.
							lparams = new FrameLayout.LayoutParams( (int) ( 3 * scale ), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 - (gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33) ) * scale) );
							lparams.gravity=Gravity.TOP | Gravity.LEFT;
							lparams.setMargins( (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 ) * scale ), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) * scale) ,0,0);
							pen.setLayoutParams(lparams);
							pen.setTag("line");
							frameLayout.addView(pen);

							pen = new View(this);
							pen.setBackgroundResource(drawnSpouseLineDrawable_id);
							if(isSpouse){
								lparams = new FrameLayout.LayoutParams( (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 - ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 ) ) * scale), (int) ( 3 * scale ) );
								lparams.gravity=Gravity.TOP | Gravity.LEFT;
								lparams.setMargins( (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 ) * scale), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) * scale) ,0,0);
								pen.setLayoutParams(lparams);
								pen.setTag("line");
								frameLayout.addView(pen);
							}else{
								lparams = new FrameLayout.LayoutParams( (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 - ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 ) ) * scale), (int) ( 3 * scale ) );
								lparams.gravity=Gravity.TOP | Gravity.LEFT;
								lparams.setMargins( (int) ( ( gridSize_x * ( Integer.parseInt(leftCoordinate.get("x").toString()) + 1 ) + gridSize_x * 2 / 5 ) * scale ), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 ) * scale ) ,0,0);
								pen.setLayoutParams(lparams);
								pen.setTag("line");
								frameLayout.addView(pen);
							}

							pen = new View(this);
							pen.setBackgroundResource(drawnSpouseLineDrawable_id);
							// The +2 again lets this stroke overlap the track stroke it meets at
							// the corner.
							lparams = new FrameLayout.LayoutParams( (int) ( 3 * scale ), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(leftCoordinate.get("y").toString()) - gridSize_y*2/20 - gridSize_y*4/33 - (gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33) + 2 ) * scale) );
							lparams.gravity=Gravity.TOP | Gravity.LEFT;
							lparams.setMargins( (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5 ) * scale), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33 ) * scale) , 0, 0 );
							pen.setLayoutParams(lparams);
							pen.setTag("line");
							frameLayout.addView(pen);
						}

						pen = new View(this);
						pen.setBackgroundResource(drawnSpouseLineDrawable_id);
						lparams = new FrameLayout.LayoutParams( (int) ( gridSize_x * 2 / 5 * scale), (int) (3 * scale) );
						lparams.gravity=Gravity.TOP | Gravity.LEFT;
						lparams.setMargins( (int) ( ( gridSize_x * Integer.parseInt(rightCoordinate.get("x").toString()) - gridSize_x * 2 / 5)* scale), (int) ( ( gridSize_y/10 + gridSize_y * Integer.parseInt(rightCoordinate.get("y").toString()) + gridSize_y/4 - Integer.parseInt(tempCount) * gridSize_y/33)* scale),0,0);
						pen.setLayoutParams(lparams);
						pen.setTag("line");
						frameLayout.addView(pen);
					}
				}
			}
		}
	}

}
