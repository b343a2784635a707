/*
 * Builds a product label: it reads the product code and name from the Intent, loads the product's
 * colors and sizes into two spinners, and on request combines code, color and size into a Code 128
 * barcode shown inside a CardView. The two loads run one after the other on a single background
 * thread and post their results back with runOnUiThread. The label card can then be rendered to a
 * PNG in the external cache and shared as an image to WhatsApp through a FileProvider URI. The
 * executor is shut down in onDestroy.
 */
package br.com.garrero.shoeloja_2.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import br.com.garrero.shoeloja_2.R;
import br.com.garrero.shoeloja_2.model.CoresProdutoResponse;
import br.com.garrero.shoeloja_2.model.ProdutoImagem;
import br.com.garrero.shoeloja_2.model.TamanhoProdutoResponse;
import br.com.garrero.shoeloja_2.service.ProdutoService;
import br.com.garrero.shoeloja_2.utils.Utils;

import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GerarEtiquetaActivity extends BaseActivity {

    private Spinner spinnerCores;
    private Spinner spinnerTamanhos;
    private ImageView imageViewEtiqueta;
    private TextView tvCodigoCompleto;
    private TextView tvDescricao;
    private TextView tvValor;
    private ProdutoImagem produto;
    /**
     * Single-thread executor: the colors and sizes requests queue on the same thread, so the sizes
     * call starts only after the colors call finishes.
     */
    private ExecutorService executorService;
    private CardView cvEtiqueta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gerar_etiqueta);

        // Inicializa os componentes
        cvEtiqueta = findViewById(R.id.cvEtiqueta);
        spinnerCores = findViewById(R.id.spinnerCores);
        spinnerTamanhos = findViewById(R.id.spinnerTamanhos);
        imageViewEtiqueta = findViewById(R.id.imageViewEtiqueta);
        tvCodigoCompleto = findViewById(R.id.tvCodigoCompleto);
        tvDescricao = findViewById(R.id.tvDescricao);
        tvValor = findViewById(R.id.tvValor);
        // Must exist before carregarCores and carregarTamanhos are called below, since both submit
        // their work to it.
        executorService = Executors.newSingleThreadExecutor();

        Button btnCompartilhar = findViewById(R.id.btnCompartilhar);
        btnCompartilhar.setVisibility(View.VISIBLE);

        configurarCompartilhamento();
        Button btnBack = findViewById(R.id.btnBackEtiqueta);
        btnBack.setOnClickListener(v -> finish());

        // Recuperar produto da Intent
        recuperarDadosProduto();

        // Carregar dados
        carregarCores();
        carregarTamanhos();

        // Configurar botões
        Button btnGerar = findViewById(R.id.btnGerarEtiqueta);
        btnGerar.setOnClickListener(v -> gerarEtiqueta());

        setUpToolBar();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Gerar Etiqueta");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Verifica se o item clicado é o botão de navegação
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void configurarCompartilhamento() {
        Button btnCompartilhar = findViewById(R.id.btnCompartilhar);
        CardView cardEtiqueta = findViewById(R.id.cvEtiqueta);

        btnCompartilhar.setOnClickListener(v -> compartilharEtiqueta());
    }

    private void compartilharEtiqueta() {
        try {
            // Captura a área específica (CardView)
            CardView cardEtiqueta = findViewById(R.id.cvEtiqueta);
            // The bitmap takes the card's current size, so the card must already be laid out; a
            // zero width or height makes createBitmap throw, which the catch below reports with
            // the share error toast.
            Bitmap bitmap = getBitmapFromView(cardEtiqueta);

            // Salva em cache
            File cachePath = new File(getExternalCacheDir(), "etiqueta_produto.png");
            FileOutputStream stream = new FileOutputStream(cachePath);
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();

            // Garante permissões
            cachePath.setReadable(true, false);

            // Cria Intent de compartilhamento
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/png");

            // Obtém URI via FileProvider
            Uri uri = FileProvider.getUriForFile(
                    this,
                    getApplicationContext().getPackageName() + ".provider",
                    cachePath
            );

            // Configura o Intent
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // Targets WhatsApp directly; if it is not installed, startActivity throws and the
            // catch shows the error toast.
            shareIntent.setPackage("com.whatsapp");
            // Grants the receiving app read access to the content URI for this Intent; without it
            // the target app cannot open the image.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(shareIntent);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Erro ao compartilhar etiqueta", Toast.LENGTH_SHORT).show();
        }
    }

    // Método auxiliar para capturar View como Bitmap
    private Bitmap getBitmapFromView(View view) {
        // Draws the view into a new ARGB_8888 bitmap of the view's own size. When the view has no
        // background the canvas is filled white first, so areas the view leaves untouched are not
        // transparent in the PNG.
        Bitmap bitmap = Bitmap.createBitmap(
                view.getWidth(),
                view.getHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bitmap);

        // Desenha o background se necessário
        Drawable bg = view.getBackground();
        if (bg != null) {
            bg.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }

        // Desenha o conteúdo da view
        view.draw(canvas);

        return bitmap;
    }

    private void recuperarDadosProduto() {
        // produto is built only from the two Intent extras, code and name.
        produto = new ProdutoImagem();
        produto.setCodigo(getIntent().getStringExtra("codigo"));
        produto.setNome(getIntent().getStringExtra("nome"));
    }

    private void carregarCores() {
        Utils.showProgress(this, "Aguarde", "Carregando cores...");
        spinnerCores.setEnabled(false);

        // The request runs on the executor thread, and everything that touches views is posted to
        // the UI thread. A null response or list only re-enables the spinner and leaves it empty.
        // Each color description is trimmed before it is listed, because that text later feeds the
        // label code.
        executorService.execute(() -> {
            try {
                CoresProdutoResponse response = new ProdutoService(this)
                        .consultaCoresSync(this, produto.getCodigo());

                runOnUiThread(() -> {
                    Utils.closeProgress();
                    spinnerCores.setEnabled(true);
                    if (response != null && response.cores != null) {
                        List<String> coresList = new ArrayList<>();
                        for (CoresProdutoResponse.CorProduto cor : response.cores) {
                            coresList.add(cor.descricao.trim());
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                                this,
                                android.R.layout.simple_spinner_item,
                                coresList
                        );
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerCores.setAdapter(adapter);

                        // Personalizar o Spinner
                        spinnerCores.setPrompt("Selecione a cor");
                        spinnerCores.setPopupBackgroundResource(R.color.colorSecondaryText);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // On an exception the progress is closed but the spinner stays disabled, so no
                // color can be picked.
                runOnUiThread(() -> {
                    Utils.closeProgress();
                    Toast.makeText(this, "Erro ao carregar cores: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    private void carregarTamanhos() {
        Utils.showProgress(this, "Aguarde", "Carregando tamanhos...");
        spinnerTamanhos.setEnabled(false);

        // Same flow as carregarCores, for sizes: fetch on the executor thread, then trim each
        // description and bind the list on the UI thread.
        executorService.execute(() -> {
            try {
                TamanhoProdutoResponse response = new ProdutoService(this)
                        .consultaTamanhosSync(this, produto.getCodigo());

                runOnUiThread(() -> {
                    Utils.closeProgress();
                    spinnerTamanhos.setEnabled(true);
                    if (response != null && response.tamanhos != null) {
                        List<String> tamanhosList = new ArrayList<>();
                        for (TamanhoProdutoResponse.TamanhoProduto tamanho : response.tamanhos) {
                            tamanhosList.add(tamanho.descricao.trim());
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                                this,
                                android.R.layout.simple_spinner_item,
                                tamanhosList
                        );
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerTamanhos.setAdapter(adapter);

                        // Personalizar o Spinner
                        spinnerTamanhos.setPrompt("Selecione o tamanho");
                        spinnerTamanhos.setPopupBackgroundResource(R.color.colorSecondaryText);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // On an exception the progress is closed but the sizes spinner stays disabled.
                runOnUiThread(() -> {
                    Utils.closeProgress();
                    Toast.makeText(this, "Erro ao carregar tamanhos: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    private void gerarEtiqueta() {
        // Both spinners have no adapter until their loads succeed, so getSelectedItem is null and
        // this check stops label generation before either list is filled.
        if (spinnerCores.getSelectedItem() == null || spinnerTamanhos.getSelectedItem() == null) {
            Toast.makeText(this, "Selecione cor e tamanho", Toast.LENGTH_SHORT).show();
            return;
        }

        // Obter descrição da cor e tamanho
        String cor = spinnerCores.getSelectedItem().toString();
        String tamanho = spinnerTamanhos.getSelectedItem().toString();

        // Montar código completo: código do produto + 2 primeiras letras da cor + tamanho
        String codigoCompleto = produto.getCodigo() + cor.substring(0, Math.min(2, cor.length())).toUpperCase() + tamanho;

        // Mostrar informações
        cvEtiqueta.setVisibility(View.VISIBLE);
        tvCodigoCompleto.setText(codigoCompleto);
        tvDescricao.setText(produto.getNome());
        tvValor.setText(cor);

        // Gerar código de barras
        gerarCodigoDeBarras(codigoCompleto);
    }

    private void gerarCodigoDeBarras(String codigoCompleto) {
        try {
            com.google.zxing.MultiFormatWriter writer = new com.google.zxing.MultiFormatWriter();
            // Encodes the text as Code 128 into a 600x300 matrix; text outside what Code 128
            // accepts, such as an accented letter taken from the color, makes encode fail and is
            // reported by the toast below.
            com.google.zxing.common.BitMatrix matrix = writer.encode(
                    codigoCompleto,
                    com.google.zxing.BarcodeFormat.CODE_128,
                    600,
                    300
            );

            BarcodeEncoder encoder = new BarcodeEncoder();
            // BarcodeEncoder turns the matrix into a Bitmap, which replaces the label image shown
            // in the card.
            Bitmap bitmap = encoder.createBitmap(matrix);
            imageViewEtiqueta.setImageBitmap(bitmap);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Erro ao gerar código de barras", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // shutdown stops new submissions but lets a queued or running load finish.
        executorService.shutdown();
        super.onDestroy();
    }
}
