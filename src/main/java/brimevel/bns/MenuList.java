/*
 * Builds, once per instance, a fixed ordered table of menu entries, each given a group name, a
 * control id and a label. Every entry is appended in sequence and nothing sorts them, so order
 * within a group is the order of the add calls. Separator rows use the id "sep" with a null label.
 * getDataList hands out the live list.
 */
package brimevel.bns;

import java.util.ArrayList;
import java.util.List;

public class MenuList {

    /**
     * Package-private, and returned directly by getDataList, so changes made by callers or
     * same-package code alter this instance's table.
     */
    List<MenuData> dataList = new ArrayList<MenuData>();

    public MenuList() {
        // Fills the list on construction, so each MenuList holds its own separate copy of the
        // entries.
        setDataMenu();
    }

    /**
     * Each group's entries are added one after another; code that groups by name sees each group
     * as one unbroken block only because of this ordering.
     */
    private void setDataMenu() {
        // Menu, Id, Descripcion
        // SESIÓN
        dataList.add(new MenuData("SesionSB", "btnImpresora", "Impresora"));
        dataList.add(new MenuData("SesionSB", "btnUsuario", "Usuario"));
        dataList.add(new MenuData("SesionSB", "btnAcerca", "Acerca de.."));
        dataList.add(new MenuData("SesionSB", "btnSalir", "Cerrar Sesión"));        
        // PRODUCTOS
        dataList.add(new MenuData("Productos", "btnFamilias", "Familias"));
        dataList.add(new MenuData("Productos", "btnMarcas", "Marcas"));
        dataList.add(new MenuData("Productos", "btnCategorias", "Categorias"));
        dataList.add(new MenuData("Productos", "btnUnidades", "Unidades" ));
        dataList.add(new MenuData("Productos", "btnPrecios", "Precios"));
        dataList.add(new MenuData("Productos", "btnCostos", "Costos"));
        // "sep" appears in several groups and twice inside Productos, so ids are not unique across
        // the list and separators carry no label.
        dataList.add(new MenuData("Productos", "sep", null));
        dataList.add(new MenuData("Productos", "btnArticulos", "Articulos"));
        dataList.add(new MenuData("Productos", "btnDerivados", "Derivados"));
        dataList.add(new MenuData("Productos", "btnServicios", "Servicios"));
        dataList.add(new MenuData("Productos", "btnInsumos", "Insumos"));
        dataList.add(new MenuData("Productos", "btnSubProductos", "SubProductos"));
        dataList.add(new MenuData("Productos", "btnCombos", "Combos"));
        dataList.add(new MenuData("Productos", "sep", null));
        dataList.add(new MenuData("Productos", "btnAsgCostos", "Asignacion Costos"));
        // ALMACENES
        dataList.add(new MenuData("Almacenes", "btnAlmacenes", "Almacenes"));
        dataList.add(new MenuData("Almacenes","btnUnidadesE", "U.Entrega"));
        dataList.add(new MenuData("Almacenes","sep", null));
        dataList.add(new MenuData("Almacenes","btnEntrada", "Entrada"));
        dataList.add(new MenuData("Almacenes","btnSalida", "Salida"));
        dataList.add(new MenuData("Almacenes","btnTraspasos", "Traspasos"));
        dataList.add(new MenuData("Almacenes","btnConciliacion", "Conciliación"));
        dataList.add(new MenuData("Almacenes", "btnProduccion", "Producción"));
        dataList.add(new MenuData("Almacenes", "btnDespacho", "Despacho"));
        dataList.add(new MenuData("Almacenes","btnFechasVen", "Fechas Vencimiento"));                        
        // PROVEEDORES
        dataList.add(new MenuData("Proveedores", "btnProveedores", "Proveedores"));
        dataList.add(new MenuData("Proveedores", "sep", null));
        dataList.add(new MenuData("Proveedores", "btnCompras", "Compras"));
        // The Proveedores and Clientes groups reuse labels such as "Cuentas por Pagar/Cobrar"
        // siblings and "Notas de Crédito". The ids tell them apart by their 1 or 2 suffix, and the
        // suffix number does not follow the group.
        dataList.add(new MenuData("Proveedores", "btnCuentasCr1", "Cuentas por Pagar"));
        dataList.add(new MenuData("Proveedores", "btnNotasC2", "Notas de Crédito"));
        dataList.add(new MenuData("Proveedores", "btnNotasD2", "Notas de Débito"));
        // CLIENTES
        dataList.add(new MenuData("Clientes", "btnTiposC", "Tipos Clientes"));
        dataList.add(new MenuData("Clientes", "btnClientes", "Clientes"));
        dataList.add(new MenuData("Clientes", "btnAsgClientes", "Asignaciones"));
        dataList.add(new MenuData("Clientes", "sep", null));
        dataList.add(new MenuData("Clientes", "btnVentas", "Ventas"));
        dataList.add(new MenuData("Clientes", "btnCuentasCr2", "Cuentas por Cobrar"));
        dataList.add(new MenuData("Clientes", "btnDevolucion2", "Devoluciones"));        
        dataList.add(new MenuData("Clientes", "btnNotasC1", "Notas de Crédito"));
        dataList.add(new MenuData("Clientes", "btnNotasD1", "Notas de Débito"));
        dataList.add(new MenuData("Clientes", "btnOrdenS", "Ordenes Servicio"));
        dataList.add(new MenuData("Clientes", "btnPedidos", "Pedidos"));
        // CAJAS
        dataList.add(new MenuData("Cajas", "btnCajas", "Cajas"));
        // The label "Asignaciones" also appears in Clientes, so labels cannot identify an entry
        // without its group or id.
        dataList.add(new MenuData("Cajas", "btnAsgCajas", "Asignaciones"));
        dataList.add(new MenuData("Cajas", "btnAsgDocs", "Asignacion Docs"));
        dataList.add(new MenuData("Cajas", "sep", null));
        dataList.add(new MenuData("Cajas", "btnCaja", "Caja de Ventas"));
        dataList.add(new MenuData("Cajas", "btnIngresos1", "Ingresos" ));
        dataList.add(new MenuData("Cajas", "btnEgresos1", "Egresos" ));
        dataList.add(new MenuData("Cajas", "btnCorte", "Corte de Caja"));
        // BANCOS
        dataList.add(new MenuData("Bancos", "btnBancos", "Entidades"));
        dataList.add(new MenuData("Bancos", "btnCuentasBc", "Cuentas"));
        dataList.add(new MenuData("Bancos", "sep", null));
        dataList.add(new MenuData("Bancos", "btnIngresos2", "Ingresos" ));
        dataList.add(new MenuData("Bancos", "btnEgresos2", "Egresos" ));
        dataList.add(new MenuData("Bancos", "btnConciliacionBc", "Conciliación"));        
        // SISTEMA
        dataList.add(new MenuData("Sistema", "btnPropiedades", "Propiedades"));        
        dataList.add(new MenuData("Sistema", "btnGrupos", "Grupos"));
        dataList.add(new MenuData("Sistema", "btnPermisos1", "Asignación Reportes"));
        dataList.add(new MenuData("Sistema", "btnUsuarios", "Usuarios"));
        // Four Sistema entries use an "mnu" prefix instead of "btn". Each is followed by btn
        // entries until the next mnu entry.
        dataList.add(new MenuData("Sistema", "mnuDataBase", "Base de Datos"));        
        dataList.add(new MenuData("Sistema", "btnBackup", "Copia de Seguridad"));
        dataList.add(new MenuData("Sistema", "btnRestore", "Restaurar Copia"));
        dataList.add(new MenuData("Sistema", "btnImportar", "Importar Datos"));
        dataList.add(new MenuData("Sistema", "btnExportar", "Exportar Datos"));
        dataList.add(new MenuData("Sistema", "btnSincro", "Sincronización"));
        dataList.add(new MenuData("Sistema", "mnuDefinicion", "Definición"));        
        dataList.add(new MenuData("Sistema", "btnEmpresas", "Empresas"));
        dataList.add(new MenuData("Sistema", "btnDocumentos", "Documentos"));
        dataList.add(new MenuData("Sistema", "btnTerminales", "Terminales"));
        dataList.add(new MenuData("Sistema", "btnDatosVarios", "Datos Varios"));
        dataList.add(new MenuData("Sistema", "btnGastos", "Gastos"));
        dataList.add(new MenuData("Sistema", "btnVendedores", "Vendedores"));                
        dataList.add(new MenuData("Sistema", "btnComisiones", "Comisiones"));
        dataList.add(new MenuData("Sistema", "btnLocalidades", "Localidades"));
        // Labelled "Asignación Docs", while the Cajas entry btnAsgDocs is "Asignacion Docs"
        // without the accent; label matching would treat them as different.
        dataList.add(new MenuData("Sistema", "btnAsgUsuDocs", "Asignación Docs"));
        dataList.add(new MenuData("Sistema", "btnMonedas", "Monedas"));
        dataList.add(new MenuData("Sistema", "mnuSat", "SAT"));            
        dataList.add(new MenuData("Sistema", "btnResoluciones", "Resoluciones"));
        dataList.add(new MenuData("Sistema", "btnAsgRes", "Asignciones"));
        dataList.add(new MenuData("Sistema", "mnuInfo", "Informes"));        
        dataList.add(new MenuData("Sistema", "btnReportes", "Reportes"));
        // Shares the label "Informes" with the mnuInfo entry just before it; only the id differs.
        dataList.add(new MenuData("Sistema", "btnInformes", "Informes"));
        dataList.add(new MenuData("Sistema", "btnSeries", "Series"));        
    }

    /**
     * Returns the same mutable list on every call, not a copy.
     */
    public List<MenuData> getDataList() {
        return dataList;
    }

}
