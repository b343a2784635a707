/*
 * Supplies image resource IDs to an AdapterView and draws each one as a fixed-size ImageView.
 * getView builds a new view only when none is offered for reuse, otherwise it recycles the given
 * one, and it sets the image on every call.
 */
package br.com.garrero.shoeloja_2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

public class ParcelasAdapter extends BaseAdapter {
    private final Context context;
    private final List<Integer> imagens; // Lista de IDs de imagens

    public ParcelasAdapter(Context context, List<Integer> imagens) {
        this.context = context;
        this.imagens = imagens;
    }

    @Override
    public int getCount() {
        return imagens.size();
    }

    @Override
    public Object getItem(int position) {
        return imagens.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item ID, so IDs are unique only within the current list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(context);
            // The size is in raw pixels, not dp, so the on-screen size changes with screen
            // density.
            imageView.setLayoutParams(new AbsListView.LayoutParams(200, 200)); // Tamanho fixo
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            // Views offered for reuse were created by this method, so the cast holds.
            imageView = (ImageView) convertView;
        }
        imageView.setImageResource(imagens.get(position));
        return imageView;
    }
}
