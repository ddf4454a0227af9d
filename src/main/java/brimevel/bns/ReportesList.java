/*
 * Builds a fixed catalog of report categories and then filters it by a permission string. Each
 * category has a three-letter code and a list of reports, each tagged with a distinct power-of-two
 * bit. The constructor fills dataList once, and some entries depend on Sistema settings read at
 * that moment. setReportesGrupo parses entries such as "alm2047" into categoriasList, keeping for
 * each category only the reports whose bits are set in the granted number.
 */
package brimevel.bns;

import java.util.ArrayList;
import java.util.List;

import brimevel.Sistema;
import brimevel.ent.GrupoUsuarios;
import brimevel.enu.TipoResolucion;

public class ReportesList {

    /**
     * dataList is the full catalog. categoriasList stays null until setReportesGrupo runs.
     */
    private List<CategoriaReporte> dataList;
    private List<CategoriaReporte> categoriasList;

    public ReportesList() {
        setReportes();
    }

    /**
     * Linear search by code that returns the first match's description, or null if there is none.
     * For example, "sat" returns null when the SAT category was left out of the catalog.
     */
    public String getDescripcion(String codigo) {
        for (CategoriaReporte categoria : dataList) {
            if (categoria.getCodigo().equals(codigo)) {
                return categoria.getDescripcion();
            }
        }
        return null;
    }

    /**
     * Reverse lookup from description to code, returning null when no category matches.
     */
    public String getCodigo(String descripcion) {
        for (CategoriaReporte categoria : dataList) {
            if (categoria.getDescripcion().equals(descripcion)) {
                return categoria.getCodigo();
            }
        }
        return null;
    }
    public int getValueRep(String categoria, String reporte ){
        return 0;
    }
    public List<CategoriaReporte> getDataList() {
        return dataList;
    }

    public List<CategoriaReporte> getCategoriasList() {
        return categoriasList;
    }

    public void setReportesGrupo(GrupoUsuarios grupo) {
        String reportes = "";
        // A null group gets the default string. A group whose reportes is null keeps the empty
        // string, which splits to a single empty piece and so produces an empty categoriasList.
        if (grupo != null) {
            if (grupo.getReportes() != null) {
                reportes = grupo.getReportes();
            }
        } else {
            // Each number here equals its category's full mask, so this default grants every
            // report. For example, 2047 sets bits 1 through 1024.
            reportes = "pro31,alm2047,prv511,cli65535,vnd3,cja1,bnc7,ors1,sat31,sis3";
        }

        String[] resultlist = reportes.split(",");
        categoriasList = new ArrayList<>();
        for (String data : resultlist) {
            // Skips empty pieces produced by leading, trailing or doubled commas.
            if (!data.isEmpty()) {
                // Each entry must be at least three characters long, and the part after the code
                // must be a decimal integer; otherwise substring or parseInt throws.
                String descripcion = getDescripcion(data.substring(0, 3));
                // Unknown codes are skipped silently, as are codes whose category was omitted from
                // the catalog.
                if (descripcion != null) {
                    int value = Integer.parseInt(data.substring(3));
                    // Builds a new category carrying the granted value and a filtered report list,
                    // so the catalog entries in dataList are never changed.
                    CategoriaReporte categoria = new CategoriaReporte(descripcion, value);
                    categoria.setReportesList(getReportesList(descripcion, value));
                    categoriasList.add(categoria);
                }
            }
        }
    }

    /**
     * Finds the category by description and stops at the first match. It returns the reports whose
     * bits are all contained in value. For Productos with value 5 it keeps the reports tagged 1
     * and 4 and drops those tagged 2, 8 and 16. An unmatched description gives an empty list.
     */
    private List<CategoriaReporte> getReportesList(String descripcion, int value) {
        List<CategoriaReporte> resultlist = new ArrayList<>();
        for (CategoriaReporte categoria : dataList) {
            if (categoria.getDescripcion().equals(descripcion)) {
                for (CategoriaReporte reporte : categoria.getReportesList()) {
                    // The expression (r & value) == r is true only when every bit of r is present
                    // in value. For the single-bit values used here it amounts to a plain bit
                    // test.
                    if ((reporte.getValue() & value) == reporte.getValue()) {
                        resultlist.add(reporte);
                    }
                }
                break;
            }
        }
        return resultlist;
    }

    private void setReportes() {
        // Each category is built with its description, code and full mask, followed by its
        // reports, each tagged with a distinct power of two.
        dataList = new ArrayList<>();
// *************************** Productos  *************************
        CategoriaReporte categorias = new CategoriaReporte("Productos", "pro", 31);
        List<CategoriaReporte> list = new ArrayList<>();
        list.add(new CategoriaReporte("Listado de Precios", 1));
        list.add(new CategoriaReporte("Listado de Precios por Descripcion", 2));
        list.add(new CategoriaReporte("Existencias, Costo y Precio", 4));
        list.add(new CategoriaReporte("Existencias, Costos y Precios Netos", 8));
        list.add(new CategoriaReporte("Numeros de Serie", 16));
        categorias.setReportesList(list);
        dataList.add(categorias);
// **************************** Almacen  *****************************
        categorias = new CategoriaReporte("Almacenes", "alm", 2047);
        list = new ArrayList<>();
        list.add(new CategoriaReporte("Existencias", 1));
        list.add(new CategoriaReporte("Kardex", 2));
        list.add(new CategoriaReporte("Entradas", 4));
        list.add(new CategoriaReporte("Detalle Entradas", 8));
        list.add(new CategoriaReporte("Salidas", 16));
        list.add(new CategoriaReporte("Detalle Salidas", 32));
        list.add(new CategoriaReporte("Ajuste de Inventario", 64));
        list.add(new CategoriaReporte("Inventario", 128));
        list.add(new CategoriaReporte("Movimiento SubProductos", 256));
        // The 512 report exists only when Sistema reports isFechaVen. Otherwise the bit can still
        // be granted but selects no report.
        if(Sistema.getInstance().isFechaVen()){
        list.add(new CategoriaReporte("Fechas de Vencimiento", 512));
        }
        list.add(new CategoriaReporte("Kardex Almacen", 1024));
        categorias.setReportesList(list);
        dataList.add(categorias);
// **************************** Provedores ********************************
        categorias = new CategoriaReporte("Proveedores", "prv", 511);
        list = new ArrayList<>();
        list.add(new CategoriaReporte("Compras", 2));
        list.add(new CategoriaReporte("Detalle de Compras", 4));
        list.add(new CategoriaReporte("Cuentas por Pagar", 8));
        list.add(new CategoriaReporte("Detalle Cuentas por Pagar", 16));
        list.add(new CategoriaReporte("Detalle Pagos", 32));
        list.add(new CategoriaReporte("Notas de Credito", 64));
        list.add(new CategoriaReporte("Notas de Debito", 128));
        list.add(new CategoriaReporte("Ordenes de Compra", 256));
        categorias.setReportesList(list);
        dataList.add(categorias);
// ****************************** Clientes ********************************
        categorias = new CategoriaReporte("Clientes", "cli", 65535);
        list = new ArrayList<>();
        list.add(new CategoriaReporte("Listado de Clientes", 1));
        list.add(new CategoriaReporte("Ventas", 2));
        list.add(new CategoriaReporte("Detalle de Ventas", 4));
        list.add(new CategoriaReporte("Detalle de Ventas Anuladas", 8));
        list.add(new CategoriaReporte("Ventas y Utilidad", 16));
        list.add(new CategoriaReporte("Resumen de Ventas", 32));
        list.add(new CategoriaReporte("Consignaciones", 64));
        list.add(new CategoriaReporte("Detalle de Consignaciones", 128));
        list.add(new CategoriaReporte("Cuentas por Cobrar", 256));
        list.add(new CategoriaReporte("Detalle Cuentas por Cobrar", 512));
        list.add(new CategoriaReporte("Detalle Cobros", 1024));
        list.add(new CategoriaReporte("Notas de Credito", 2048));
        list.add(new CategoriaReporte("Notas de Debito", 4096));
        list.add(new CategoriaReporte("Pedidos", 8192));
        list.add(new CategoriaReporte("Detalle de Pedidos", 16384));
        list.add(new CategoriaReporte("Consolidado de Productos", 32768));
        categorias.setReportesList(list);
        dataList.add(categorias);
// ****************************  Vendedores  ******************************
        categorias = new CategoriaReporte("Vendedores", "vnd", 3);
        list = new ArrayList<>();
        list.add(new CategoriaReporte("Cuentas por Vendedor", 1));
        list.add(new CategoriaReporte("Ventas por Vendedor", 2));
        categorias.setReportesList(list);
        dataList.add(categorias);
// ****************************  Cajas  ******************************
        categorias = new CategoriaReporte("Caja", "cja", 1);
        list = new ArrayList<>();
        list.add(new CategoriaReporte("Operaciones de Cajas", 1));
        categorias.setReportesList(list);
        dataList.add(categorias);
// ****************************  Bancos  ******************************
        categorias = new CategoriaReporte("Bancos", "bnc", 3);
        list = new ArrayList<>();
        list.add(new CategoriaReporte("Estados de Cuenta", 1));
        list.add(new CategoriaReporte("Operaciones de Cuentas", 2));
        categorias.setReportesList(list);
        dataList.add(categorias);
// ****************************  Ordenes de Servicio  ******************************
        categorias = new CategoriaReporte("Ordenes Servicio", "ors", 1);
        list = new ArrayList<>();
        list.add(new CategoriaReporte("Ordenes por fecha", 1));
        categorias.setReportesList(list);
        dataList.add(categorias);
// ****************************  SAT  ******************************
        if(Sistema.getInstance().getTipoResolucion()!=TipoResolucion.NINGUNA){
        categorias = new CategoriaReporte("SAT", "sat", 31);
        list = new ArrayList<>();
        list.add(new CategoriaReporte("Bitacora de Resoluciones", 1));
        list.add(new CategoriaReporte("Ventas por Resolucion", 2));
        list.add(new CategoriaReporte("Ventas por Resolucion(Anuladas)", 4));
        list.add(new CategoriaReporte("Resumen Ventas por Resolucion", 8));
        list.add(new CategoriaReporte("Resumen Ventas por Resolucion(Anuladas)", 16));
        categorias.setReportesList(list);
        dataList.add(categorias);
        }
// ****************************  Sistema  ******************************
        categorias = new CategoriaReporte("Sistema", "sis", 3);
        list = new ArrayList<>();
        list.add(new CategoriaReporte("Bitacora", 1));
        list.add(new CategoriaReporte("Gastos", 2));
        categorias.setReportesList(list);
        dataList.add(categorias);
    }
}
