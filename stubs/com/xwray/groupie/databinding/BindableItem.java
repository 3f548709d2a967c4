// Stand-in for com.xwray.groupie.databinding (not served here): the members the template's debug
// menu calls. The row's binding comes from the data-binding stand-in.
package com.xwray.groupie.databinding;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.xwray.groupie.Item;

public abstract class BindableItem<T extends ViewDataBinding> extends Item {

    public abstract void bind(T binding, int position);

    @Override
    public void bind(RecyclerView.ViewHolder holder, int position) {
        T binding = DataBindingUtil.bind(holder.itemView);
        bind(binding, position);
        binding.executePendingBindings();
    }
}
