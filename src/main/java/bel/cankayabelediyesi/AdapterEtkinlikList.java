/*
 * Binds a list of Etkinlik objects to RecyclerView cards inflated from etkinlik_card. Each card
 * shows the title, the HTML short content, the formatted date and a cover image loaded by Glide.
 * The adapter keeps the very list it was given, so addItem and deleteItem change that list and
 * then notify the view with the same index. Clicks go from each holder to one static listener,
 * which the host must set before the first tap. Holders also supply add animations (fall from 30%
 * of their height above while fading in) and remove animations (rise and fade out), both lasting
 * 300 ms.
 */
package bel.cankayabelediyesi;

import android.animation.Animator;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.holder.AnimateViewHolder;

public class AdapterEtkinlikList extends RecyclerView.Adapter<AdapterEtkinlikList.DataObjectHolder> {

    private ArrayList<Etkinlik> mDataset;
    /**
     * Static so the static holder class can reach it, which means it is shared by every adapter
     * instance and the last setOnItemClickListener call wins.
     */
    private static MyClickListener myClickListener;
    private Context context;
    /**
     * Shared Glide options; the constructor sets both fallback and placeholder to the
     * cankayacalisiyor drawable.
     */
    RequestOptions options = new RequestOptions();

    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener, AnimateViewHolder {
        TextView title;
        TextView date;
        TextView shortContent;
        ImageView image;

        public DataObjectHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.ecTitle);
            date = itemView.findViewById(R.id.ecDate);
            shortContent = itemView.findViewById(R.id.ecShortContent);
            image = itemView.findViewById(R.id.ecCover);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the adapter position at click time, which is NO_POSITION (-1) if the item
            // was just removed; throws if no listener has been set.
            myClickListener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public void animateAddImpl(RecyclerView.ViewHolder holder, Animator.AnimatorListener listener) {
            itemView.animate()
                    .translationY(0)
                    .alpha(1)
                    .setDuration(300)
                    .setListener(listener)
                    .start();
        }

        @Override
        public void animateRemoveImpl(RecyclerView.ViewHolder holder, Animator.AnimatorListener listener) {
            itemView.animate()
                    .translationY(-itemView.getHeight() * 0.3f)
                    .alpha(0)
                    .setDuration(300)
                    .setListener(listener)
                    .start();
        }

        @Override
        public void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
            // Starts the item invisible and 30% of its own height above its resting place: a 200
            // px card begins at -60 px, and animateAddImpl then brings it to 0 at full alpha over
            // 300 ms.
            ViewCompat.setTranslationY(itemView, -itemView.getHeight() * 0.3f);
            ViewCompat.setAlpha(itemView, 0);
        }

        @Override
        public void preAnimateRemoveImpl(RecyclerView.ViewHolder holder) {
        }
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        AdapterEtkinlikList.myClickListener = myClickListener;
    }

    public AdapterEtkinlikList(ArrayList<Etkinlik> myDataset, Context context) {
        this.context = context;
        mDataset = myDataset;
        options.fallback(R.drawable.cankayacalisiyor);
        options.placeholder(R.drawable.cankayacalisiyor);
    }

    @Override
    public AdapterEtkinlikList.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.etkinlik_card, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        holder.title.setText(mDataset.get(position).title);
        // API 24 and up take the legacy mode flag; older versions only offer the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.shortContent.setText(Html.fromHtml(mDataset.get(position).shortContent, Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.shortContent.setText(Html.fromHtml(mDataset.get(position).shortContent));
        }
        holder.date.setText(mDataset.get(position).getDate());
        Glide.with(context).load(mDataset.get(position).coverImage).apply(options).into(holder.image);
    }

    /**
     * index must be in 0..size; notifying with that same index lets the add animation run for just
     * that row.
     */
    public void addItem(Etkinlik etkinlik, int index) {
        mDataset.add(index, etkinlik);
        notifyItemInserted(index);
    }

    public Etkinlik getEtkinlikAt(int index) {
        return mDataset.get(index);
    }

    public void deleteItem(int index) {
        // Uses the int overload of remove, so this removes by position; index must be in
        // 0..size-1.
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        };
        new Thread(runnable).start();
        return mDataset.size();
    }

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }
}
