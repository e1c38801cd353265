/*
 * Fills the login page's list of login types, one TextView row per type string. A row's background
 * is the drawable named by that type's login adapter icon. Its text is the string resource
 * login_type_ followed by the type. A click reports the list, the row view, the row's current
 * position and the type to the listener.
 */
package login.ui.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.adapter.LoginAdapterManager;
import com.common.account.bean.LoginIconBean;
import com.common.account.utils.AccountUtil;
import com.common.login.ui.R;

import java.util.List;

import resource.ResourceUtil;

/**
 * The third-party login types of the main login page: each one's icon (from its adapter) with its
 * name.
 */
public class LoginTypeAdapter extends RecyclerView.Adapter<LoginTypeAdapter.TypeHolder> {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View view, int position, String type);
    }

    static class TypeHolder extends RecyclerView.ViewHolder {
        TypeHolder(View itemView) {
            super(itemView);
        }
    }

    private final Context context;
    private final List<String> types;
    private OnItemClickListener listener;
    /**
     * Set once the adapter is attached to its list; null before that.
     */
    private RecyclerView parent;

    public LoginTypeAdapter(Context context, List<String> types) {
        this.context = context;
        this.types = types;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        parent = recyclerView;
    }

    @NonNull
    @Override
    public TypeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Not attached to the parent here, because RecyclerView adds the row itself.
        return new TypeHolder(LayoutInflater.from(context).inflate(R.layout.login_type_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TypeHolder holder, int position) {
        String type = types.get(position);
        // The item layout's root view has to be a TextView, or this cast throws.
        TextView item = (TextView) holder.itemView;
        AbstractLoginAdapter adapter = LoginAdapterManager.getInstance().getAdapter(type);
        LoginIconBean icon = adapter == null ? null : adapter.getIconBean();
        // A type with no registered adapter, or an adapter without an icon, leaves the background
        // untouched.
        if (icon != null) {
            item.setBackgroundResource(ResourceUtil.getResourceId("drawable", icon.getIcon()));
        }
        item.setText(AccountUtil.getInstance().getStringByName("login_type_" + type));
        // The listener is read at click time, so one set after binding still receives clicks.
        item.setOnClickListener(v -> {
            if (listener != null) {
                // The position is taken at click time, so it reflects inserts or removals made
                // since the bind; for a detached row it can be NO_POSITION.
                listener.onItemClick(parent, v, holder.getBindingAdapterPosition(), type);
            }
        });
    }

    @Override
    public int getItemCount() {
        return types.size();
    }
}
