/*
 * Supplies document type names to a spinner. The closed spinner uses one layout and each drop-down
 * row uses another. Both views are inflated fresh on every call and filled from
 * studentDocumentTypeArray at the given position. The id list passed in is kept in a field
 * alongside the names.
 */
package com.norvetia.android.maplepre.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.activities.StudentDocumentUploadActivity;

import java.util.ArrayList;

public class StudentDocumentTypeSpinner extends ArrayAdapter {
    private ArrayList<String> studentDocumentTypeArray, studentDocumentTypeIdArray;
    LayoutInflater inflater;
    Context context;
    /**
     * Overwritten by every getView and getDropDownView call, so it refers to whichever row was
     * built last.
     */
    private TextView documentTitleTv;

    public StudentDocumentTypeSpinner(StudentDocumentUploadActivity applicationContext, ArrayList<String> studentDocumentTypeArray, ArrayList<String> studentDocumentTypeIdArray) {
        // The name list also goes to ArrayAdapter, whose item count is its size, so the spinner
        // has one entry per name.
        super(applicationContext, R.layout.student_document_line_type_spinner, studentDocumentTypeArray);
        context=applicationContext;
        this.studentDocumentTypeArray=studentDocumentTypeArray;
        this.studentDocumentTypeIdArray=studentDocumentTypeIdArray;
    }

    /**
     * convertView is ignored and a new row is inflated each time. The TextView's tag is set to the
     * item position.
     */
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.student_document_line_type_spinner, prnt, false);
        documentTitleTv = (TextView) row.findViewById(R.id.document_title);
        documentTitleTv.setTag(position);
        String documentType=studentDocumentTypeArray.get(position);

        documentTitleTv.setText(documentType);

        return row;
    }
    /**
     * The closed spinner is drawn by getCustomView with the student_document_type_spinner layout.
     */
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        return getCustomView(pos, cnvtView, prnt);
    }
    private View getCustomView(int position, View convertView, ViewGroup parent) {
        // Creating a new View object

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on each call, so the passed convertView is never reused.
        View row = inflater.inflate(R.layout.student_document_type_spinner, parent, false);
        documentTitleTv = (TextView) row.findViewById(R.id.document_title);
        documentTitleTv.setTag(position);
        String documentType=studentDocumentTypeArray.get(position);

        documentTitleTv.setText(documentType);

        return row;
    }
}
