/*
 * Renders one row per GradePerformance in item_grade_performance with grade, color, quantity and
 * stock. Under each row sits a nested vertical list of per-size lines built from that grade's
 * estoqueGrades. The outer adapter creates a fresh private TamanhoAdapter and LinearLayoutManager
 * for the nested RecyclerView on every bind, so a recycled row never keeps the sizes of the grade
 * it showed before. TamanhoAdapter is a plain list adapter over EstoqueGrade rows inflated from
 * item_tamanho. Neither adapter accepts a null list.
 */
package br.com.garrero.shoeloja_2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.model.EstoqueGrade;
import br.com.garrero.shoeloja_2.model.GradePerformance;

import java.util.List;

public class AnalyticsGradeAdapter extends RecyclerView.Adapter<AnalyticsGradeAdapter.ViewHolder> {

    private final Context context;
    private final List<GradePerformance> grades;

    public AnalyticsGradeAdapter(Context context, List<GradePerformance> grades) {
        this.context = context;
        this.grades = grades;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_grade_performance, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GradePerformance grade = grades.get(position);

        holder.tvGrade.setText(grade.grade);
        holder.tvCor.setText(grade.cor);
        holder.tvQuantidade.setText(String.valueOf(grade.quantidade));
        holder.tvEstoque.setText(String.valueOf(grade.estoque));

        // A null or empty size list hides the nested list with GONE, which also frees its space in
        // the row. The explicit VISIBLE call is needed because a recycled row may have been hidden
        // by an earlier bind.
        if (grade.estoqueGrades != null && !grade.estoqueGrades.isEmpty()) {
            holder.rvTamanhos.setVisibility(View.VISIBLE);
            // Replacing both the adapter and the layout manager on each bind resets the nested
            // list to the current grade's sizes.
            TamanhoAdapter tamanhoAdapter = new TamanhoAdapter(context, grade.estoqueGrades);
            holder.rvTamanhos.setLayoutManager(new LinearLayoutManager(context));
            holder.rvTamanhos.setAdapter(tamanhoAdapter);
        } else {
            holder.rvTamanhos.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The grades list must be non-null; there is no null check before size().
        return grades.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvGrade, tvCor, tvQuantidade, tvEstoque, tvParticipacao;
        RecyclerView rvTamanhos;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvGrade = itemView.findViewById(R.id.tvGrade);
            tvCor = itemView.findViewById(R.id.tvCor);
            tvQuantidade = itemView.findViewById(R.id.tvQuantidade);
            tvEstoque = itemView.findViewById(R.id.tvEstoque);
            rvTamanhos = itemView.findViewById(R.id.rvTamanhos);
        }
    }

    /**
     * Static nested adapter for the sizes of one grade, so it holds no reference to the outer
     * adapter; it receives the Context explicitly for inflation.
     */
    private static class TamanhoAdapter extends RecyclerView.Adapter<TamanhoAdapter.TamanhoViewHolder> {
        private final Context context;
        private final List<EstoqueGrade> tamanhos;

        public TamanhoAdapter(Context context, List<EstoqueGrade> tamanhos) {
            this.context = context;
            this.tamanhos = tamanhos;
        }

        @NonNull
        @Override
        public TamanhoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_tamanho, parent, false);
            return new TamanhoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TamanhoViewHolder holder, int position) {
            EstoqueGrade item = tamanhos.get(position);
            holder.tvTamanho.setText(item.tamanho);
            holder.tvQtdTamanho.setText(String.valueOf(item.quantidade));
            // This holder's tvEstoque field is bound to the tvEstoqueTamanho view id in
            // item_tamanho.
            holder.tvEstoque.setText(String.valueOf(item.estoque));
        }

        @Override
        public int getItemCount() {
            return tamanhos.size();
        }

        static class TamanhoViewHolder extends RecyclerView.ViewHolder {
            TextView tvTamanho, tvQtdTamanho, tvEstoque;

            TamanhoViewHolder(@NonNull View itemView) {
                super(itemView);
                tvTamanho = itemView.findViewById(R.id.tvTamanho);
                tvQtdTamanho = itemView.findViewById(R.id.tvQtdTamanho);
                tvEstoque = itemView.findViewById(R.id.tvEstoqueTamanho);
            }
        }
    }
}
