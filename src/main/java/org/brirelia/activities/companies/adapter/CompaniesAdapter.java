/*
 * Binds a list of companies to RecyclerView rows. Each row shows the name, the description and,
 * when there is one, a logo loaded by Picasso. A tap passes the row's position back through the
 * listener, and the caller uses it as an index into its own company list. The adapter reads the
 * list it was given, so the size and rows follow that list as it is when RecyclerView asks.
 */
package org.brirelia.activities.companies.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.companies.listeners.OpenCompanyListener;
import org.brirelia.activities.companies.model.Company;

/**
 * Lists companies in the server's order and reports taps by position through OpenCompanyListener.
 */
public class CompaniesAdapter extends RecyclerView.Adapter<CompaniesAdapter.CompanyHolder> {

    private Context context;
    private List<Company> companyList;
    private OpenCompanyListener openCompanyListener;

    public CompaniesAdapter(Context context, List<Company> companyList, OpenCompanyListener openCompanyListener) {
        this.context = context;
        this.companyList = companyList;
        this.openCompanyListener = openCompanyListener;
    }

    @Override
    public CompanyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CompanyHolder(LayoutInflater.from(context).inflate(R.layout.company_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CompanyHolder holder, final int position) {
        Company company = companyList.get(position);
        holder.companyName.setText(company.getName());
        holder.companyDescription.setText(company.getDescription());
        // An empty or null URL hides the image view, and any other shows it again, because a
        // recycled holder may still carry the visibility set for an earlier company.
        if (!TextUtils.isEmpty(company.getImage())) {
            holder.companyImage.setVisibility(View.VISIBLE);
            Picasso.with(context).load(company.getImage()).into(holder.companyImage);
        } else {
            holder.companyImage.setVisibility(View.GONE);
        }
        // A new listener is set on every bind and reports the position it was bound with.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCompanyListener.openCompany(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return companyList.size();
    }

    class CompanyHolder extends RecyclerView.ViewHolder {

        private ImageView companyImage;
        private TextView companyName, companyDescription;

        /**
         * The three views are looked up once per holder, so each bind only sets their content.
         */
        CompanyHolder(View itemView) {
            super(itemView);
            companyImage = (ImageView) itemView.findViewById(R.id.company_image);
            companyName = (TextView) itemView.findViewById(R.id.company_name);
            companyDescription = (TextView) itemView.findViewById(R.id.company_description);
        }
    }
}
