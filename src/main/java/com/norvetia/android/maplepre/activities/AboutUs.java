/*
 * Builds the About us screen. onCreate sets the toolbar title and makes the gallery row open
 * NewUserGalleryActivity. It then fills deptList through repeated addProduct calls, hands that
 * list to CustomAdapter, shows it in an ExpandableListView and closes every group. addProduct
 * keeps subjects, a lookup from heading to group, and deptList, the groups in display order, in
 * step, so each heading text maps to one GroupInfo. Both click listeners return false, so the list
 * view still runs its own click handling. onResume sets the title again each time the screen comes
 * back into view.
 */
package com.norvetia.android.maplepre.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.adapter.CustomAdapter;
import com.norvetia.android.maplepre.model.ChildInfo;
import com.norvetia.android.maplepre.model.GroupInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class AboutUs extends BaseActivity {

    TextView toolbarName;
    LinearLayout galary;

    /**
     * Lookup from heading text to its group. It is read and written only by addProduct, which uses
     * it to tell whether a heading was seen before. Keys match on exact string equality.
     */
    private LinkedHashMap<String, GroupInfo> subjects = new LinkedHashMap<String, GroupInfo>();
    /**
     * Groups in the order their headings were first used. The adapter is built from this list, and
     * the groupPosition values in the click callbacks index into it.
     */
    private ArrayList<GroupInfo> deptList = new ArrayList<GroupInfo>();
    private CustomAdapter listAdapter;
    private ExpandableListView simpleExpandableListView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us2);


        toolbarName = (TextView) findViewById(R.id.toolbar_name);
        toolbarName.setText("About us");
        galary=(LinearLayout) findViewById(R.id.new_user_gallery);
        galaryModule();
        // Runs before the adapter is constructed on the next lines, so the adapter receives a list
        // that already holds every group and child.
        loadData();

        simpleExpandableListView = (ExpandableListView) findViewById(R.id.simpleExpandableListView);
        listAdapter = new CustomAdapter(this, deptList);
        simpleExpandableListView.setAdapter(listAdapter);

        // Closes every group the adapter reports, so the screen opens showing only the headings.
        collapseAll();



        simpleExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                final ChildInfo sch = deptList.get(groupPosition).getProductList().get(childPosition);

                // Returning false leaves the child click unconsumed, so the list view's default
                // handling applies.
                return false;
            }
        });

        simpleExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // get the group header
                final GroupInfo headerInfo = deptList.get(groupPosition);

                // Returning false lets ExpandableListView do its default group-click behaviour,
                // expanding or collapsing the tapped group.
                return false;
            }
        });




    }

    private void galaryModule()
    {
        galary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AboutUs.this,NewUserGalleryActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Opens groups 0 through getGroupCount() - 1. With six groups it calls expandGroup for 0 to 5.
     */
    private void expandAll() {
        int count = listAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            simpleExpandableListView.expandGroup(i);
        }
    }

    /**
     * Same loop as expandAll, using collapseGroup. It depends on listAdapter already being set, so
     * it must run after the adapter is created.
     */
    private void collapseAll() {
        int count = listAdapter.getGroupCount();
        for (int i = 0; i < count; i++)
        {
            simpleExpandableListView.collapseGroup(i);
        }
    }




    /**
     * Order of calls fixes display order: a group appears where its heading is first used, and
     * children keep call order within it. Calls with the same heading text join one group, so a
     * heading typed slightly differently starts a new group.
     */
    private void loadData() {


        // This first call creates group 0 in deptList, and its heading comes from a string
        // resource.
        addProduct(getString(R.string.heading), getString(R.string.about_maple_bear_content));

        // Three calls share the literal heading "GLOBAL PRESENCE", so they become children 1, 2
        // and 3 of one group. Each child's text is a resource string, a newline, and inline text.
        addProduct( "GLOBAL PRESENCE",getString(R.string._400_schools_across_20_countries)
                + "\n" + "India, Sri Lanka, Bangladesh, Brazil, Bulgaria, China, Mexico, Morocco, Singapore, South Korea, Turkey, UAE, USA,\nVietnam, Kenya, Philippines, Nepal, Malaysia, Romania & Hong Kong");
        addProduct( "GLOBAL PRESENCE",getString(R.string.global_presence_south_asia)
                + "\n" + "125+ Schools in India, Sri Lanka, Bangladesh & Nepal");
        addProduct( "GLOBAL PRESENCE",getString(R.string.global_presence_india)
                + "\n" + "Andhra Pradesh | Assam | Bihar | Chhattisgarh | Delhi | Goa | Gujarat | Haryana | Jammu &\nKashmir | Karnataka | Kerala | Madhya Pradesh | Maharashtra | Punjab | Rajasthan | Tamil Nadu | Telangana |\nUttar Pradesh | Uttarakhand | West Bengal");

        // Every call from here through the long call below uses this same literal heading. That
        // gives one group with 14 children, numbered "1" to "14" in call order.
        addProduct( "WHY MAPLE BEAR",getString(R.string.why_maple_bear_content));

        addProduct( "WHY MAPLE BEAR",getString(R.string.sub_tab1_maple_bear_offer));
        addProduct( "WHY MAPLE BEAR",getString(R.string.maple_bear_offer_content));
        addProduct( "WHY MAPLE BEAR","•" + getString(R.string.why_maple_bear_content_bullet)
                                     + "\n" + "•" + getString(R.string.why_maple_bear_content_bullet2)
                                     + "\n" + "•" + getString(R.string.why_maple_bear_content_bullet3)
                                     + "\n" + "•" + getString(R.string.why_maple_bear_content_bullet4)
                                     + "\n" +  "•" + getString(R.string.why_maple_bear_content_bullet5)
                                     + "\n" + "•" + getString(R.string.why_maple_bear_content_bullet6));



        // A literal question becomes its own child row, placed directly before the child that
        // holds its answer text.
        addProduct( "WHY MAPLE BEAR","WHY CHOOSE CANADIAN EDUCATION?");
        addProduct( "WHY MAPLE BEAR",getString(R.string.canadian_education_1)
                                     + "\n" + getString(R.string.canadian_education_2)
                                     + "\n" + getString(R.string.canadian_education_3)
                                     + "\n" + getString(R.string.canadian_education_4));


        addProduct( "WHY MAPLE BEAR","HOW IS MAPLE BEAR DIFFERENT FROM AN INTERNATIONAL SCHOOL?");
        addProduct( "WHY MAPLE BEAR",getString(R.string.sub_tub3_why_maple_bear_content)
                                     + "\n" + getString(R.string.sub_tab3_1_why_maple_bear_content));

        addProduct( "WHY MAPLE BEAR",getString(R.string.sub_tab4_why_maple_bear_content));
        addProduct( "WHY MAPLE BEAR",getString(R.string.sub_tab4_1_why_maple_bear_content)
                                     + "\n" + getString(R.string.sub_tab4_2_why_maple_bear_content)
                                     + "\n" + getString(R.string.sub_tab4_3_why_maple_bear_content));

        addProduct( "WHY MAPLE BEAR",getString(R.string.sub_tab5_why_maple_bear_content));
        addProduct( "WHY MAPLE BEAR",getString(R.string.sub_tab5_1_why_maple_bear_content)
                                     + "\n" +  getString(R.string.sub_tab5_2_why_maple_bear_content)
                                     + "\n" +  getString(R.string.sub_tab5_3_why_maple_bear_content)
                                     + "\n" +  getString(R.string.sub_tab5_4_why_maple_bear_content));



        addProduct( "WHY MAPLE BEAR",getString(R.string.sub_tab6_why_maple_bear_content));
        // Many sections are joined into a single child. A double "\n" leaves a blank line between
        // sections, and a single "\n" separates a title from its body.
        addProduct( "WHY MAPLE BEAR",getString(R.string.sub_tab_maple_bear_program_foundation_principles)
                                     + "\n" + getString(R.string.sub_tab6_1_1_why_maple_bear_content)
                                     + "\n" + getString(R.string.sub_tab6_1_2_why_maple_bear_content)
                                     + "\n" + getString(R.string.sub_tab_6_1_3_why_maple_bear_content)
                                     + "\n" + "\n" + getString(R.string.infant_care_amp_early_learning)
                                     + "\n" + getString(R.string.sub_tab_6_2_1_why_maple_bear_content)
                                     + "\n" + "\n" + getString(R.string.sub_tab_6_3_preschool)
                                     + "\n" + getString(R.string.sub_tab_6_3_preschool_content)
                                     + "\n" + "\n" + getString(R.string.sub_tab_6_4_elementary_class_1_to_5)
                                     + "\n" + getString(R.string.sub_tab_6_4_1_elementary_content)
                                     + "\n" + "\n" + getString(R.string.sub_tab_6_5_after_school_programs)
                                     + "\n" + getString(R.string.sub_tab_6_5_1_after_school_programs_content)
                                     + "\n" + "\n" + getString(R.string.sub_tab_6_6_computational_thinking_program)
                                     + "\n" + getString(R.string.sub_tab_6_6_1_computational_content)
                                     + "\n" + "\n" + getString(R.string.sub_tab_6_7_corporate_program)
                                     + "\n" + getString(R.string.sub_tab_6_7_1_corporate_program)
                                     + "\n" + "\n" + getString(R.string.sub_tab_6_8_powered_by_maple_bear_program_for_k_12_schools)
                                     + "\n" + getString(R.string.sub_tab_6_8_1_powered_by_content));

        // The last three headings come from resources, each with one child. They form groups 3, 4
        // and 5 only if their resolved text differs from every earlier heading. Otherwise the
        // child joins the matching group.
        addProduct(getString(R.string.sab_tab_6_9_own_a_school),getString(R.string.sub_tab_6_9_1_own_a_school_content)
                                                +"\n" + "\n" + getString(R.string.sub_tab_6_9_2_type_of_franchise_model)
                                                + "\n" + getString(R.string.sub_tab_6_9_2type_of_franchise_content));

        addProduct(getString(R.string.sub_tab_6_10_requirement),getString(R.string.sub_tab_6_10_1_requirement));

        addProduct(getString(R.string.sub_tab_6_11_franchise_faq),getString(R.string.sub_tab_6_11_1));

    }

    /**
     * Finds or creates the group named group, appends one child whose text is string and whose
     * sequence is its 1-based position in that group, and returns the group's index in deptList.
     */
    private int addProduct(String group, String string ) {

        int groupPosition = 0;



        // check the hash map if the group already exists
        GroupInfo headerInfo = subjects.get(group);
        // add the group if doesn't exists
        if (headerInfo == null) {
            // A new group is registered in both subjects and deptList together. Putting it in only
            // subjects would hide it from the list. Putting it in only deptList would let a
            // repeated heading create a second group.
            headerInfo = new GroupInfo();
            headerInfo.setName(group);
            subjects.put(group, headerInfo);
            deptList.add(headerInfo);
        }

        // get the children for the group
        ArrayList<ChildInfo> productList = headerInfo.getProductList();
        // size of the children list
        int listSize = productList.size();
        // add to the counter
        listSize++;

        // create a new child and add that to the group
        ChildInfo detailInfo = new ChildInfo();
        // Sequence example: a group that already has 2 children gives listSize 2, the increment
        // makes it 3, and the new child gets "3". The value is stored as a String.
        detailInfo.setSequence(String.valueOf(listSize));
        detailInfo.setName(string);

        productList.add(detailInfo);
        headerInfo.setProductList(productList);

        // find the group position inside the list
        groupPosition = deptList.indexOf(headerInfo);
        // The new group is appended last, so the first use of the fourth distinct heading returns
        // 3.
        return groupPosition;
    }



    @Override
    public void onResume() {
        super.onResume();
        // Sets the title on every return to this screen, for example after coming back from the
        // gallery activity.
        toolbarName.setText("About us");
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
