package com.syvetia.gvg.base.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * A small DSL for RecyclerView lists: setup declares the adapter and its item types, each with its
 * layout, the items it is for and how it binds them; submitList hands over the data.
 */
class RecyclerViewDsl<T> {
    internal val adapterDsl = AdapterDsl<T>()

    fun adapter(block: AdapterDsl<T>.() -> Unit) {
        adapterDsl.block()
    }
}

class AdapterDsl<T> {
    internal val itemDsls = mutableListOf<ItemDsl<T>>()
}

class ItemDsl<T>(@LayoutRes internal val resource: Int) {
    internal var forViewType: (T?, Int) -> Boolean = { _, _ -> true }
    internal var bind: BaseViewHolder.(T?, Int, List<Any>) -> Unit = { _, _, _ -> }

    // (item, position) -> whether this item type shows the item
    fun isForViewType(block: (T?, Int) -> Boolean) {
        forViewType = block
    }

    // Runs on the holder with (item, position, payloads)
    fun bindViewHolder(block: BaseViewHolder.(T?, Int, List<Any>) -> Unit) {
        bind = block
    }
}

/**
 * The view type of a position is the index of the first item type that is for its item.
 */
class DslAdapter<T>(private val itemDsls: List<ItemDsl<T>>) : RecyclerView.Adapter<BaseViewHolder>() {
    internal var items: MutableList<T> = mutableListOf()

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int =
        itemDsls.indexOfFirst { it.forViewType(items[position], position) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        BaseViewHolder(parent, itemDsls[viewType].resource)

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        onBindViewHolder(holder, position, mutableListOf())
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        itemDsls[holder.itemViewType].bind(holder, items[position], position, payloads)
    }
}

fun <T> RecyclerView.setup(block: RecyclerViewDsl<T>.() -> Unit) {
    adapter = DslAdapter(RecyclerViewDsl<T>().apply(block).adapterDsl.itemDsls)
}

fun <T> AdapterDsl<T>.addItem(@LayoutRes resource: Int, block: ItemDsl<T>.() -> Unit) {
    itemDsls.add(ItemDsl<T>(resource).apply(block))
}

/**
 * Replaces the list shown by the adapter that setup installed.
 */
@Suppress("UNCHECKED_CAST")
fun <T> RecyclerView.submitList(list: MutableList<T>) {
    val dslAdapter = adapter as DslAdapter<T>
    dslAdapter.items = list
    dslAdapter.notifyDataSetChanged()
}

fun BaseViewHolder.setText(@IdRes id: Int, text: CharSequence?) {
    itemView.findViewById<TextView>(id).text = text
}

fun BaseViewHolder.visibility(@IdRes id: Int, visibility: Int) {
    itemView.findViewById<View>(id).visibility = visibility
}

fun BaseViewHolder.itemClicked(block: (View) -> Unit) {
    itemView.setOnClickListener(block)
}
