/*
 * Feeds the instruction pager. Each page is a fragment that shows only an image, with its resource
 * id passed through the fragment arguments; the title and text sit outside the pager in two shared
 * views.
 */
package com.idenfy.idenfySdk.UI.UIHelpers.Instructions;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.idenfy.idenfysdk.core.models.InstructionModel;

import java.util.List;

/**
 * One page per instruction, showing its picture. The title and text views get the first
 * instruction, since no page selection is reported for the page shown first.
 */
public class InstructionPagerAdapter extends FragmentStatePagerAdapter {

    private final List<InstructionModel> instructions;
    /**
     * The page count comes from the caller, not from the list. It must not exceed the list's size,
     * because getItem indexes the list by position.
     */
    private final int count;

    public InstructionPagerAdapter(FragmentManager fragmentManager, List<InstructionModel> instructions,
                                   TextView title, TextView text, int count) {
        super(fragmentManager);
        this.instructions = instructions;
        this.count = count;
        if (count > 0) {
            title.setText(instructions.get(0).getInstructionTitle());
            text.setText(instructions.get(0).getInstructionText());
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment page = new InstructionPageFragment();
        page.setArguments(new Bundle());
        // The id travels in the arguments, so a page that the state adapter destroys and later
        // rebuilds can show it again.
        page.getArguments().putInt("image", instructions.get(position).getInstructionImage());
        return page;
    }

    /**
     * Public and static so that the framework can recreate the page through its no-argument
     * constructor.
     */
    public static class InstructionPageFragment extends Fragment {

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView image = new ImageView(inflater.getContext());
            image.setImageResource(getArguments().getInt("image"));
            return image;
        }
    }
}
