/*
 * Parses the text once into a tree of Node objects, then keeps a flat rows list of the nodes now
 * visible, in depth-first order, for the adapter. A tap on a container row flips its isOpen flag
 * and rebuilds rows from the root, which addRows always puts first; the tree itself is only built
 * in bindJson. Each row's indent, text and colour come from the node's depth, its text() and the
 * type of its value.
 */
package com.ly.baselibrary.ui.json;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows JSON as a tree, one row per value. Objects and arrays open and close when tapped; the top
 * one starts open. Text that is not JSON is shown as it is.
 */
public class JsonRecyclerView extends RecyclerView {

    /**
     * The whole subtree is built in the constructor, so children exist whether the node is open or
     * not; depth is 0 at the root and one more per level.
     */
    private static class Node {
        String key;
        Object value;
        int depth;
        boolean isOpen;
        List<Node> children = new ArrayList<>();

        Node(String key, Object value, int depth) {
            this.key = key;
            this.value = value;
            this.depth = depth;
            if (value instanceof JSONObject) {
                JSONObject object = (JSONObject) value;
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    // opt gives JSONObject.NULL for a JSON null, which text() shows as null.
                    children.add(new Node(k, object.opt(k), depth + 1));
                }
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    // Array entries use their index as the key, so their rows read like "0: ...".
                    children.add(new Node(String.valueOf(i), array.opt(i), depth + 1));
                }
            }
        }

        boolean isContainer() {
            return value instanceof JSONObject || value instanceof JSONArray;
        }

        String text() {
            // The root has a null key, so its row has no "key: " prefix.
            String name = key == null ? "" : key + ": ";
            if (value instanceof JSONObject) {
                return (isOpen ? "▼ " : "▶ ") + name + "{" + children.size() + "}";
            }
            if (value instanceof JSONArray) {
                return (isOpen ? "▼ " : "▶ ") + name + "[" + children.size() + "]";
            }
            // Strings are quoted and other values go through String.valueOf: key "n" with 3 shows
            // n: 3, key "s" with "a" shows s: "a".
            return name + (value instanceof String ? "\"" + value + "\"" : String.valueOf(value));
        }
    }

    private final List<Node> rows = new ArrayList<>();

    public JsonRecyclerView(@NonNull Context context) {
        super(context);
    }

    public JsonRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindJson(String json) {
        Object value;
        try {
            // Any exception while parsing falls back to the raw text, which then becomes a single
            // quoted string row.
            value = new JSONTokener(json).nextValue();
        } catch (Exception e) {
            value = json;
        }
        Node root = new Node(null, value, 0);
        // The root starts open so its first level is listed at once.
        root.isOpen = true;
        rows.clear();
        addRows(root);
        // Each bindJson call sets a new layout manager and adapter.
        setLayoutManager(new LinearLayoutManager(getContext()));
        setAdapter(new Adapter<ViewHolder>() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView textView = new TextView(parent.getContext());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                return new ViewHolder(textView) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
                Node node = rows.get(position);
                TextView textView = (TextView) holder.itemView;
                int unit = (int) (16 * getResources().getDisplayMetrics().density);
                // One unit of indent per depth level plus half a unit: at density 2 the unit is 32
                // px, so depth 2 starts 80 px in.
                textView.setPadding(unit * node.depth + unit / 2, unit / 4, unit / 2, unit / 4);
                textView.setText(node.text());
                textView.setTextColor(node.isContainer() ? 0xFF1565C0 : node.value instanceof String ? 0xFF2E7D32 : 0xFF333333);
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, not bind time, because rows shift
                        // after toggles; it is -1 while the holder has no position, which toggle
                        // ignores.
                        toggle(holder.getAdapterPosition());
                    }
                });
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        });
    }

    /**
     * Preorder walk: a node comes before its children, and children only follow open nodes.
     * Closing a node keeps its children's isOpen flags, so reopening it shows the nested levels as
     * they were.
     */
    private void addRows(Node node) {
        rows.add(node);
        if (node.isOpen) {
            for (Node child : node.children) {
                addRows(child);
            }
        }
    }

    private void toggle(int position) {
        // Taps on leaf rows and on holders without a position do nothing.
        if (position < 0 || !rows.get(position).isContainer()) {
            return;
        }
        // The root is read before rows is cleared on the next lines.
        Node root = rows.get(0);
        rows.get(position).isOpen = !rows.get(position).isOpen;
        rows.clear();
        addRows(root);
        // A toggle can add or remove many rows at once, so the whole list is refreshed.
        getAdapter().notifyDataSetChanged();
    }
}
