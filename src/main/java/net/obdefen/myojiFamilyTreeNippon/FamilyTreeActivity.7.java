package net.obdefen.myojiFamilyTreeNippon;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import net.obdefen.util.widget.MyDialogFragment;

/**
 * Lays out a family tree on a grid and draws dotted connectors between persons. A grid cell is
 * gridSize_x dp along x and gridSize_y dp along y. Every offset below is built from these two
 * sizes in dp and then multiplied by the display density.
 */
public class FamilyTreeActivity extends TemplateFamilyTreeActivity implements MyDialogFragment.Callback {

    /**
     * Link records read by drawLinkLine. Each one needs "stateFlg", "fromPersonId" and
     * "toPersonId".
     */
    ArrayList familyTreeLink = new ArrayList();
    HashSet usedGrid = new HashSet();

    /**
     * Persons keyed by id string. Each record needs "x" and "y" values that Integer.parseInt
     * accepts.
     */
    LinkedHashMap personList = new LinkedHashMap();

    /**
     * All derived offsets use integer division. With 50 and 100, gridSize_x * 2 / 5 is 20,
     * gridSize_y / 10 and gridSize_y * 2 / 20 are 10, gridSize_y / 4 is 25 and gridSize_y * 4 / 33
     * is 12.
     */
    int gridSize_x = 50;
    int gridSize_y = 100;
    /**
     * When true, grid x sets the top margin and grid y the left margin; when false it is the other
     * way round. Both branches draw the same five-segment path, transposed.
     */
    boolean isHorizontal = false;

    // Draws the dotted connector lines for every active link between two persons.
    void drawLinkLine() {
        // Any exception leaves the whole loop, for example a link to an id missing from personList
        // or a non-numeric coordinate. Links after it are not drawn, and views already added stay
        // in the frame.
        try {
            for (Map familyTreeLinkRecord : (ArrayList<Map>) familyTreeLink) {

            // Only links whose stateFlg prints as "1" are drawn; all others are skipped.
            if (familyTreeLinkRecord.get("stateFlg").toString().equals("1")) {
                String fromPersonId = familyTreeLinkRecord.get("fromPersonId").toString();
                String toPersonId = familyTreeLinkRecord.get("toPersonId").toString();

                Map fromPerson = (Map) personList.get(fromPersonId);
                Map toPerson = (Map) personList.get(toPersonId);

                // c1_Person is the person with the smaller x position
                Map c1_Person;
                Map c2_Person;
                int pos_x11, pos_x12, pos_y11, pos_y12;

                // On equal x, toPerson becomes c1. Every span below assumes pos_x11 <= pos_x12,
                // which this ordering guarantees.
                if( Integer.parseInt(fromPerson.get("x").toString()) < Integer.parseInt(toPerson.get("x").toString()) ) {
                    c1_Person = fromPerson;
                    c2_Person = toPerson;
                } else {
                    c1_Person = toPerson;
                    c2_Person = fromPerson;
                }
                pos_x11 = Integer.parseInt(c1_Person.get("x").toString());
                pos_y11 = Integer.parseInt(c1_Person.get("y").toString());
                pos_x12 = Integer.parseInt(c2_Person.get("x").toString());
                pos_y12 = Integer.parseInt(c2_Person.get("y").toString());

                // Density converts dp to pixels. Each product is cast to int, so fractional pixels
                // are dropped.
                float scale = getResources().getDisplayMetrics().density;
                LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);

                // thickness of a dotted line
                int lineWidth = (int)(3.0F * scale);

                if ( isHorizontal == true) {
                    // vertical stub leaving c1
                    View line2 = new View(this);
                    line2.setBackgroundResource(R.drawable.dotted_line5);

                    FrameLayout.LayoutParams prm;

                    // This stub is 23 dp, 3 dp longer than the entering stub. The cross line sits
                    // 20 dp past c1's edge and is 3 dp thick, so the stub covers that full
                    // thickness and closes the corner.
                    prm = new FrameLayout.LayoutParams(lineWidth, (int)((gridSize_x * 2 / 5 + 3) * scale));
                    prm.gravity = Gravity.TOP | Gravity.LEFT;
                    prm.setMargins(
                            (int)((gridSize_y / 10 + gridSize_y * pos_y11 + gridSize_y / 4) * scale),
                            (int)(gridSize_x * (pos_x11 + 1) * scale),
                            0,0);

                    line2.setLayoutParams( prm );
                    line2.setTag("line");

                    frameLayout.addView(line2);

                    for(int e = 1; e < pos_x12 - pos_x11; e++) {
                        usedGrid.contains((pos_x11 + e) + "," + pos_y11);
                        usedGrid.contains((pos_x11 + e) + "," + pos_y12);
                    }

                    // the two persons are at most one grid apart in x
                    boolean flagXclose = (pos_x11 >= pos_x12 - 1 && pos_x11 <= pos_x12 + 1);

                    View line3 = new View(this);
                    line3.setBackgroundResource(R.drawable.dotted_line5);

                    // With the grid values, a person's connector row lies at 100 * y + 35 and its
                    // detour row at 100 * y - 12, 47 dp before it. When c2 has the smaller y, this
                    // segment spans from c2's detour row to c1's connector row, 100 * (y11 - y12)
                    // + 47 dp long.
                    if( pos_y12 < pos_y11 ) {
                        FrameLayout.LayoutParams prm2 = new FrameLayout.LayoutParams(
                                (int)((gridSize_y / 10 + gridSize_y * pos_y11 + gridSize_y / 4
                                        - (gridSize_y / 10 + gridSize_y * pos_y12 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33)) * scale),
                                lineWidth);
                        prm2.gravity = Gravity.TOP | Gravity.LEFT;
                        prm2.setMargins(
                                (int)((gridSize_y / 10 + gridSize_y * pos_y12 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33) * scale),
                                (int)((gridSize_x * (pos_x11 + 1) + gridSize_x * 2 / 5) * scale),
                                0,0);
                        line3.setLayoutParams( prm2 );
                        line3.setTag("line");
                        frameLayout.addView(line3);

                        View line4 = new View(this);
                        line4.setBackgroundResource(R.drawable.dotted_line5);

                        // Here x12 - x11 is 0 or 1, so c2's entering line at 50 * x12 - 20 comes
                        // before c1's cross line at 50 * (x11 + 1) + 20. The span is measured the
                        // other way so it stays positive: 40 dp for a gap of 1 and 90 dp for a gap
                        // of 0. The formula in the else branch would give -40 or -90.
                        if(flagXclose) {
                            FrameLayout.LayoutParams prm3 = new FrameLayout.LayoutParams(lineWidth,
                                    (int)((gridSize_x * (pos_x11 + 1) + gridSize_x * 2 / 5 - (gridSize_x * pos_x12 - gridSize_x * 2 / 5)) * scale));
                            prm3.gravity = Gravity.TOP | Gravity.LEFT;
                            prm3.setMargins(
                                    (int)((gridSize_y / 10 + gridSize_y * pos_y12 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33) * scale),
                                    (int)((gridSize_x * pos_x12 - gridSize_x * 2 / 5) * scale),
                                    0,0);
                            line4.setLayoutParams( prm3 );
                            line4.setTag("line");
                            frameLayout.addView(line4);
                        } else {
                            // Gap of 2 or more. The segment runs from c1's cross line to c2's
                            // entering line, 50 * (x12 - x11) - 90 dp long. For x11 = 1 and x12 =
                            // 3 that is 10 dp, from 120 to 130.
                            FrameLayout.LayoutParams prm3 = new FrameLayout.LayoutParams(lineWidth,
                                    (int)((gridSize_x * pos_x12 - gridSize_x * 2 / 5 - (gridSize_x * (pos_x11 + 1) + gridSize_x * 2 / 5)) * scale));
                            prm3.gravity = Gravity.TOP | Gravity.LEFT;
                            prm3.setMargins(
                                    (int)((gridSize_y / 10 + gridSize_y * pos_y12 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33) * scale),
                                    (int)((gridSize_x * (pos_x11 + 1) + gridSize_x * 2 / 5) * scale),
                                    0,0);
                            line4.setLayoutParams( prm3 );
                            line4.setTag("line");
                            frameLayout.addView(line4);
                        }

                        View line5 = new View(this);
                        line5.setBackgroundResource(R.drawable.dotted_line5);

                        FrameLayout.LayoutParams line5_prm;
                        line5_prm = new FrameLayout.LayoutParams(
                                (int)((gridSize_y / 10 + gridSize_y * pos_y12 + gridSize_y / 4
                                        - (gridSize_y / 10 + gridSize_y * pos_y12 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33)) * scale),
                                lineWidth);
                        line5_prm.gravity = Gravity.TOP | Gravity.LEFT;
                        line5_prm.setMargins(
                                (int)((gridSize_y / 10 + gridSize_y * pos_y12 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33) * scale),
                                (int)((gridSize_x * pos_x12 - gridSize_x * 2 / 5) * scale),
                                0,0);
                        line5.setLayoutParams( line5_prm );

                        line5.setTag("line");
                        frameLayout.addView(line5);

                    } else {
                        // c2 has the same or a larger y, so the detour row is c1's own. This is a
                        // 47 dp segment from 100 * y11 - 12 to 100 * y11 + 35.
                        FrameLayout.LayoutParams line4_prm;

                        line4_prm = new FrameLayout.LayoutParams(
                                (int)((gridSize_y / 10 + gridSize_y * pos_y11 + gridSize_y / 4
                                        - (gridSize_y / 10 + gridSize_y * pos_y11 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33)) * scale),
                                lineWidth);
                        line4_prm.gravity = Gravity.TOP | Gravity.LEFT;
                        line4_prm.setMargins(
                                (int)((gridSize_y / 10 + gridSize_y * pos_y11 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33) * scale),
                                (int)((gridSize_x * (pos_x11 + 1) + gridSize_x * 2 / 5) * scale),
                                0,0);
                        line3.setLayoutParams( line4_prm );

                        line3.setTag("line");
                        frameLayout.addView(line3);

                        View line5 = new View(this);
                        line5.setBackgroundResource(R.drawable.dotted_line5);

                        if(flagXclose == true) {
                            FrameLayout.LayoutParams prm4 = new FrameLayout.LayoutParams(lineWidth,
                                    (int)((gridSize_x * (pos_x11 + 1) + gridSize_x * 2 / 5 - (gridSize_x * pos_x12 - gridSize_x * 2 / 5)) * scale));
                            prm4.gravity = Gravity.TOP | Gravity.LEFT;
                            prm4.setMargins(
                                    (int)((gridSize_y / 10 + gridSize_y * pos_y11 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33) * scale),
                                    (int)((gridSize_x * pos_x12 - gridSize_x * 2 / 5) * scale),
                                    0,0);

                            line5.setLayoutParams( prm4 );
                            line5.setTag("line");
                            frameLayout.addView(line5);

                        } else {
                            FrameLayout.LayoutParams prm4 = new FrameLayout.LayoutParams(lineWidth,
                                    (int)((gridSize_x * pos_x12 - gridSize_x * 2 / 5 - (gridSize_x * (pos_x11 + 1) + gridSize_x * 2 / 5)) * scale));
                            prm4.gravity = Gravity.TOP | Gravity.LEFT;
                            prm4.setMargins(
                                    (int)((gridSize_y / 10 + gridSize_y * pos_y11 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33) * scale),
                                    (int)((gridSize_x * (pos_x11 + 1) + gridSize_x * 2 / 5) * scale),
                                    0,0);

                            line5.setLayoutParams( prm4 );
                            line5.setTag("line");
                            frameLayout.addView(line5);
                        }

                        View line6 = new View(this);
                        line6.setBackgroundResource(R.drawable.dotted_line5);

                        FrameLayout.LayoutParams line6_prm;
                        // Runs from c1's detour row to c2's connector row, 100 * (y12 - y11) + 47
                        // dp long; that is 47 when both share a row.
                        line6_prm = new FrameLayout.LayoutParams(
                                (int)((gridSize_y / 10 + gridSize_y * pos_y12 + gridSize_y / 4
                                        - (gridSize_y / 10 + gridSize_y * pos_y11 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33)) * scale),
                                lineWidth);
                        line6_prm.gravity = Gravity.TOP | Gravity.LEFT;
                        line6_prm.setMargins(
                                (int)((gridSize_y / 10 + gridSize_y * pos_y11 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33) * scale),
                                (int)((gridSize_x * pos_x12 - gridSize_x * 2 / 5) * scale),
                                0,0);
                        line6.setLayoutParams( line6_prm );

                        line6.setTag("line");
                        frameLayout.addView(line6);
                    }

                    // vertical stub entering c2
                    View line7 = new View(this);
                    line7.setBackgroundResource(R.drawable.dotted_line5);

                    FrameLayout.LayoutParams line7_prm;
                    // Starts 20 dp before 50 * x12, where the detour segments meet, and ends
                    // exactly on the start of c2's cell.
                    line7_prm = new FrameLayout.LayoutParams(lineWidth, (int)(gridSize_x * 2 / 5 * scale));
                    line7_prm.gravity = Gravity.TOP | Gravity.LEFT;

                    line7_prm.setMargins(
                            (int)((gridSize_y / 10 + gridSize_y * pos_y12 + gridSize_y / 4) * scale),
                            (int)((gridSize_x * pos_x12 - gridSize_x * 2 / 5) * scale),
                            0,0);
                    line7.setLayoutParams( line7_prm );
                    line7.setTag("line");
                    frameLayout.addView(line7);
                }
                else {
                    // horizontal stub leaving c1
                    View line6 = new View(this);
                    line6.setBackgroundResource(R.drawable.dotted_line5);

                    FrameLayout.LayoutParams prm6;

                    // Worked example at scale 1 with x11 = 1, x12 = 3 and y11 = y12 = 2. This stub
                    // covers 100 to 123 at 235. The rise at 120 runs from 188 to 235. The cross
                    // row at 188 runs from 120 to 130. The drop at 130 runs from 188 to 235. The
                    // entering stub covers 130 to 150 at 235.
                    prm6 = new FrameLayout.LayoutParams ( (int)((gridSize_x * 2 / 5 + 3) * scale), lineWidth );
                    prm6.gravity = Gravity.TOP | Gravity.LEFT;
                    prm6.setMargins(
                            (int)(gridSize_x * (pos_x11 + 1) * scale),
                            (int)((gridSize_y / 10 + gridSize_y * pos_y11 + gridSize_y / 4) * scale),
                            0,0);

                    line6.setLayoutParams( prm6 );
                    line6.setTag("line");
                    frameLayout.addView(line6);

                    for (int a = 1; a < pos_x12 - pos_x11; a ++) {
                        usedGrid.contains((pos_x11 + a) + "," + pos_y11);
                        usedGrid.contains((pos_x11 + a) + "," + pos_y12);
                    }

                    // the two persons are at most one grid apart in x
                    boolean flagXclose = ( pos_x11 >= pos_x12 - 1 && pos_x11 <= pos_x12 + 1 );

                    // Same segments and spans as the other orientation with width and height
                    // swapped; the worked numbers above apply unchanged.
                    View line7 = new View(this);
                    line7.setBackgroundResource(R.drawable.dotted_line5);

                    if( pos_y12 < pos_y11 ) {
                        FrameLayout.LayoutParams line7_prm = new FrameLayout.LayoutParams(lineWidth,
                                (int)((gridSize_y / 10 + gridSize_y * pos_y11 + gridSize_y / 4
                                        - (gridSize_y / 10 + gridSize_y * pos_y12 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33)) * scale));
                        line7_prm.gravity = Gravity.TOP | Gravity.LEFT;
                        line7_prm.setMargins(
                                (int)((gridSize_x * (pos_x11 + 1) + gridSize_x * 2 / 5) * scale),
                                (int)((gridSize_y / 10 + gridSize_y * pos_y12 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33) * scale),
                                0,0);
                        line7.setLayoutParams( line7_prm );
                        line7.setTag("line");
                        frameLayout.addView(line7);

                        View line8 = new View(this);
                        line8.setBackgroundResource(R.drawable.dotted_line5);

                        // Gap of 0 or 1 in x: the span is reversed so the width stays positive, 40
                        // or 90 dp.
                        if(flagXclose == true) {
                            FrameLayout.LayoutParams line8_prm = new FrameLayout.LayoutParams(
                                    (int)((gridSize_x * (pos_x11 + 1) + gridSize_x * 2 / 5 - (gridSize_x * pos_x12 - gridSize_x * 2 / 5)) * scale),
                                    lineWidth);
                            line8_prm.gravity = Gravity.TOP | Gravity.LEFT;
                            line8_prm.setMargins(
                                    (int)((gridSize_x * pos_x12 - gridSize_x * 2 / 5) * scale),
                                    (int)((gridSize_y / 10 + gridSize_y * pos_y12 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33) * scale),
                                    0,0);
                            line8.setLayoutParams( line8_prm );
                            line8.setTag("line");
                            frameLayout.addView(line8);
                        } else {
                            FrameLayout.LayoutParams line8_prm = new FrameLayout.LayoutParams(
                                    (int)((gridSize_x * pos_x12 - gridSize_x * 2 / 5 - (gridSize_x * (pos_x11 + 1) + gridSize_x * 2 / 5)) * scale),
                                    lineWidth);
                            line8_prm.gravity = Gravity.TOP | Gravity.LEFT;
                            line8_prm.setMargins(
                                    (int)((gridSize_x * (pos_x11 + 1) + gridSize_x * 2 / 5) * scale),
                                    (int)((gridSize_y / 10 + gridSize_y * pos_y12 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33) * scale),
                                    0,0);
                            line8.setLayoutParams( line8_prm );
                            line8.setTag("line");
                            frameLayout.addView(line8);
                        }

                        View line9 = new View(this);
                        line9.setBackgroundResource(R.drawable.dotted_line5);
                        FrameLayout.LayoutParams line9_prm = new FrameLayout.LayoutParams(lineWidth,
                                (int)((gridSize_y / 10 + gridSize_y * pos_y12 + gridSize_y / 4
                                        - (gridSize_y / 10 + gridSize_y * pos_y12 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33)) * scale));
                        line9_prm.gravity = Gravity.TOP | Gravity.LEFT;
                        line9_prm.setMargins(
                                (int)((gridSize_x * pos_x12 - gridSize_x * 2 / 5) * scale),
                                (int)((gridSize_y / 10 + gridSize_y * pos_y12 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33) * scale),
                                0,0);
                        line9.setLayoutParams( line9_prm );
                        line9.setTag("line");
                        frameLayout.addView(line9);
                    } else {
                        // c2 has the same or a larger y, so this rise uses c1's detour row and is
                        // always 47 dp.
                        FrameLayout.LayoutParams line7_prm = new FrameLayout.LayoutParams(lineWidth,
                                (int)((gridSize_y / 10 + gridSize_y * pos_y11 + gridSize_y / 4
                                        - (gridSize_y / 10 + gridSize_y * pos_y11 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33)) * scale));
                        line7_prm.gravity = Gravity.TOP | Gravity.LEFT;
                        line7_prm.setMargins(
                                (int)((gridSize_x * (pos_x11 + 1) + gridSize_x * 2 / 5) * scale),
                                (int)((gridSize_y / 10 + gridSize_y * pos_y11 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33) * scale),
                                0,0);
                        line7.setLayoutParams( line7_prm );
                        line7.setTag("line");
                        frameLayout.addView(line7);

                        View line8 = new View(this);
                        line8.setBackgroundResource(R.drawable.dotted_line5);

                        if(flagXclose == true) {
                            FrameLayout.LayoutParams line8_prm = new FrameLayout.LayoutParams(
                                    (int)((gridSize_x * (pos_x11 + 1) + gridSize_x * 2 / 5 - (gridSize_x * pos_x12 - gridSize_x * 2 / 5)) * scale),
                                    lineWidth);
                            line8_prm.gravity = Gravity.TOP | Gravity.LEFT;
                            line8_prm.setMargins(
                                    (int)((gridSize_x * pos_x12 - gridSize_x * 2 / 5) * scale),
                                    (int)((gridSize_y / 10 + gridSize_y * pos_y11 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33) * scale),
                                    0,0);
                            line8.setLayoutParams( line8_prm );
                            line8.setTag("line");
                            frameLayout.addView(line8);
                        } else {
                            FrameLayout.LayoutParams line8_prm = new FrameLayout.LayoutParams(
                                    (int)((gridSize_x * pos_x12 - gridSize_x * 2 / 5 - (gridSize_x * (pos_x11 + 1) + gridSize_x * 2 / 5)) * scale),
                                    lineWidth);
                            line8_prm.gravity = Gravity.TOP | Gravity.LEFT;
                            line8_prm.setMargins(
                                    (int)((gridSize_x * (pos_x11 + 1) + gridSize_x * 2 / 5) * scale),
                                    (int)((gridSize_y / 10 + gridSize_y * pos_y11 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33) * scale),
                                    0,0);
                            line8.setLayoutParams( line8_prm );
                            line8.setTag("line");
                            frameLayout.addView(line8);
                        }

                        View line9 = new View(this);
                        line9.setBackgroundResource(R.drawable.dotted_line5);
                        // Spans from c1's detour row to c2's connector row, 100 * (y12 - y11) + 47
                        // dp long.
                        FrameLayout.LayoutParams line9_prm = new FrameLayout.LayoutParams(lineWidth,
                                (int)((gridSize_y / 10 + gridSize_y * pos_y12 + gridSize_y / 4
                                        - (gridSize_y / 10 + gridSize_y * pos_y11 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33)) * scale));
                        line9_prm.gravity = Gravity.TOP | Gravity.LEFT;
                        line9_prm.setMargins(
                                (int)((gridSize_x * pos_x12 - gridSize_x * 2 / 5) * scale),
                                (int)((gridSize_y / 10 + gridSize_y * pos_y11 - gridSize_y * 2 / 20 - gridSize_y * 4 / 33) * scale),
                                0,0);
                        line9.setLayoutParams( line9_prm );
                        line9.setTag("line");
                        frameLayout.addView(line9);
                    }

                    // horizontal stub entering c2
                    View line10 = new View(this);
                    line10.setBackgroundResource(R.drawable.dotted_line5);
                    // Ends on 50 * x12, the start of c2's cell, matching the other orientation's
                    // entering stub.
                    FrameLayout.LayoutParams line10_prm = new FrameLayout.LayoutParams((int)(gridSize_x * 2 / 5 * scale), lineWidth);
                    line10_prm.gravity = Gravity.TOP | Gravity.LEFT;
                    line10_prm.setMargins(
                            (int)((gridSize_x * pos_x12 - gridSize_x * 2 / 5) * scale),
                            (int)((gridSize_y / 10 + gridSize_y * pos_y12 + gridSize_y / 4) * scale),
                            0,0);
                    line10.setLayoutParams( line10_prm );
                    line10.setTag("line");
                    frameLayout.addView(line10);
                }
            }
            }
        } catch (Exception e) {
            // Printing is the only handling. The method returns normally with whatever connectors
            // were drawn before the failure.
            e.printStackTrace();
        }
    }
}
