/*
 * Keeps the application's system-wide settings as one eager singleton and copies them to and from
 * the Propiedades rows whose group is SISTEMA. The constructor calls setPropiedades. It loads each
 * stored row into its own field, creates any missing row with a default, checks the schema version
 * and update level, and derives the flags and factors that other code reads. Getters read the
 * in-memory rows and fall back to defaults when a value is null. Setters only change those rows,
 * and nothing is written to the database until saveData runs. setDate and getServerTime ask the
 * database for its own date and time.
 */
package brimevel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.enu.TipoOpcion;
import nescer.table.mod.JpaController;
import nescer.tools.utl.NsrTools;

import brimevel.com.DBM;
import brimevel.ctr.PropiedadesJpaController;
import brimevel.ent.Propiedades;
import brimevel.ent.Unidades;
import brimevel.enu.TipoBusqueda;
import brimevel.enu.TipoDespacho;
import brimevel.enu.TipoGrupo;
import brimevel.enu.TipoMetodoCosto;
import brimevel.enu.TipoOrdenDet;
import brimevel.enu.TipoProduccion;
import brimevel.enu.TipoPropiedad;
import brimevel.enu.TipoResolucion;
import brimevel.enu.TipoSerie;
import brimevel.enu.TipoValidacion;

/**
 * Every getter and setter works on one shared instance, so a change made through a setter is seen
 * by all callers before it is saved.
 */
public class Sistema {

    /**
     * The dots are removed before any comparison, so this value is used as the number 1911071.
     */
    public static final String VERSION = "19.11.071"; // Versión Completa.
    /**
     * setPropiedades compares this with the stored dbupdate value, and a lower stored value clears
     * isUpdate.
     */
    private static final Integer DB_UPDATE = 9; // Actualizaciones de la BD.
    /**
     * Built when the class is loaded, so the entity manager factory from DBM has to be usable
     * before anything touches Sistema.
     */
    private static final Sistema instance = new Sistema();
    /**
     * Each Propiedades field holds the persistent row for one setting, keyed by the description
     * used in setPropiedades. After a load that completes, all of them are non-null, because
     * missing rows are created with defaults.
     */
    private Propiedades empresa;
    private Propiedades decimalesp;
    private Propiedades decimalesc;
    private Propiedades redondeop;
    private Propiedades dbversion;
    private Propiedades metodocosto;
    private Propiedades pathimgpro;
    private Propiedades agruparp;
    private Propiedades dbupdate;
    private Propiedades familia;
    private Propiedades codbar;
    private Propiedades categoria;
    private Propiedades existencia;
    private Propiedades series;
    private Propiedades busqueda;
    private Propiedades resoluciones;
    private Propiedades despacho;
    private Propiedades bonificacion;
    private Propiedades iva;
    private Propiedades packs;
    private Propiedades serveremoto;
    private Propiedades precioineg;
    private Propiedades pathinformes;
    private Propiedades fechaven;
    private Propiedades ordendet;
    private Propiedades produccion;
    private Propiedades validacion;
    /**
     * Plain values parsed from the codigodb, maxter and maxreg rows. They stay null when those
     * rows do not exist, because setPropiedades creates no default row for them.
     */
    private Integer codigodb;
    private Integer maxter;
    private Integer maxreg;
    /**
     * webservice, codigotab and remotehost come only from splitting the comma-separated
     * serveremoto value during the load.
     */
    private String webservice;
    private String codigotab;
    private String remotehost;
    /**
     * Holds the database's current date when the query succeeds, and otherwise the client's clock.
     */
    private Date date;
    private Unidades unidad;
    private boolean isunidades;
    private boolean isdecimales;
    private boolean iscanumeric;
    private boolean isderivados;
    /**
     * False when the schema needs the pending update steps: either the stored dbupdate is below
     * DB_UPDATE, or an existing database had no dbupdate row.
     */
    private boolean isUpdate;
    /**
     * A multiplier equal to 1 + IVA/100. It is computed only in setPropiedades, so setIVA does not
     * change it until the settings are loaded again.
     */
    private BigDecimal bigiva;

    /**
     * Private so that the static instance is the only one, and the whole load runs once, during
     * class initialization.
     */
    private Sistema() {
        setPropiedades();
    }

    /**
     * The default empresa row is created with a null value, so this falls back to an empty string
     * instead of returning null.
     */
    public String getNombreEmpresa() {
        if (empresa.getValor() != null) {
            return empresa.getValor();
        }
        return "";
    }

    public void setNombreEmpresa(String empresa) {
        this.empresa.setValor(empresa);
    }

    /**
     * Integer.parseInt throws NumberFormatException if the stored text is not a whole number. A
     * null value gives 2, the same as the default row.
     */
    public int getDecimalesPre() { // Decimales Precios.
        if (decimalesp.getValor() != null) {
            return Integer.parseInt(decimalesp.getValor());
        }
        return 2;
    }

    public void setDecimalesPre(Integer decimales) {
        decimalesp.setValor(decimales.toString());
    }

    /**
     * Returned as a short, parsed from the stored text, and 0 when null. setPropiedades also uses
     * it to build the default unit and to decide isdecimales.
     */
    public short getDecimalesCan() { // Decimales Cantidades.
        if (decimalesc.getValor() != null) {
            return Short.parseShort(decimalesc.getValor());
        }
        return 0;
    }

    public void setDecimalesCan(Integer decimales) {
        decimalesc.setValor(decimales.toString());
    }

    /**
     * Stored as the text that Double.toString produces, for example "0.5", and read back with
     * Double.parseDouble.
     */
    public Double getRedondeoPrecio() {
        if (redondeop.getValor() != null) {
            return Double.parseDouble(redondeop.getValor());
        }
        return (double) 0;
    }

    public void setRedondeoPrecio(Double valor) {
        redondeop.setValor(valor.toString());
    }

    /**
     * The stored integer is turned back into the enum through TipoMetodoCosto.getEnum. A null
     * value gives PEPS, matching the default row.
     */
    public TipoMetodoCosto getMetodoCosto() {
        if (metodocosto.getValor() != null) {
            return TipoMetodoCosto.getEnum(Integer.parseInt(metodocosto.getValor()));

        }
        return TipoMetodoCosto.PEPS;
    }

    public void setMetodoCosto(TipoMetodoCosto tipo) {
        metodocosto.setValor(tipo.getValue() + "");
    }

    /**
     * An empty string stands for an unset image directory. The default row also stores an empty
     * string.
     */
    public String getPathImgPro() {
        if (pathimgpro.getValor() == null) {
            return "";
        }
        return pathimgpro.getValor();
    }

    public void setPathImgPro(String path) {
        pathimgpro.setValor(path);
    }

    /**
     * The default pathinformes row has a null value, so until a path is saved this returns
     * Sesion.INFORMES_PATH.
     */
    public String getPathInformes() {
        if (pathinformes.getValor() == null) {
            return Sesion.INFORMES_PATH;
        }
        return pathinformes.getValor();
    }

    public void setPathInformes(String path) {
        pathinformes.setValor(path);
    }

    /**
     * Returns SI when the value is null. isAgrupar below only compares the raw text, so for a null
     * value the two methods give different answers.
     */
    public TipoOpcion getAgrupar() {
        if (agruparp.getValor() != null) {
            return TipoOpcion.getEnum(Integer.parseInt(agruparp.getValor()));
        }
        return TipoOpcion.SI;
    }

    /**
     * True only when the stored text is exactly "1". Null or any other text gives false, without
     * going through the enum.
     */
    public boolean isAgrupar() {
        return ("1".equals(agruparp.getValor()));
    }

    public void setAgrupar(TipoOpcion opcion) {
        agruparp.setValor(opcion.getValue() + "");
    }

    public String getFamiliaDescrip() {
        if (familia.getValor() != null) {
            return familia.getValor();
        }
        return "Familia";
    }

    public void setFamiliaDescrip(String descrip) {
        familia.setValor(descrip);
    }

    /**
     * May return null, because the default codbdescrip row is created with no value.
     */
    public String getCodBarDescrip() {
        return codbar.getValor();
    }

    public void setCodBarDescrip(String descrip) {
        codbar.setValor(descrip);
    }

    public String getCategoriaDescrip() {
        if (categoria.getValor() != null) {
            return categoria.getValor();
        }
        return "Categoria";
    }

    public void setCategoriaDescrip(String descrip) {
        categoria.setValor(descrip);
    }

    public TipoOpcion getExistencia() {
        if (existencia.getValor() != null) {
            return TipoOpcion.getEnum(Integer.parseInt(existencia.getValor()));
        }
        return TipoOpcion.NO;
    }

    public boolean isExistencia() {
        return ("1".equals(existencia.getValor()));
    }

    public void setExistencia(TipoOpcion opcion) {
        existencia.setValor(opcion.getValue() + "");
    }

    public TipoSerie getSeries() {
        if (series.getValor() != null) {
            return TipoSerie.getEnum(Integer.parseInt(series.getValor()));
        }
        return TipoSerie.NINGUNO;
    }

    public void setSeries(TipoSerie opcion) {
        series.setValor(opcion.getValue() + "");
    }

    public TipoBusqueda getTipoBusqueda() {
        if (busqueda.getValor() != null) {
            return TipoBusqueda.getEnum(Integer.parseInt(busqueda.getValor()));
        }
        return TipoBusqueda.DINAMICA;
    }

    public void setTipoBusqueda(TipoBusqueda tipo) {
        busqueda.setValor(tipo.getValue() + "");
    }

    public TipoResolucion getTipoResolucion() {
        if (resoluciones.getValor() != null) {
            return TipoResolucion.getEnum(Integer.parseInt(resoluciones.getValor()));
        }
        return TipoResolucion.NINGUNA;
    }

    public void setTipoResolucion(TipoResolucion tipo) {
        resoluciones.setValor(tipo.getValue() + "");
    }

    /**
     * Both flags come from the single busqueda setting, so they can never both be true.
     */
    public boolean isAsterisco() {
        return (getTipoBusqueda() == TipoBusqueda.DINAMICA_ASTERISCO);
    }

    public boolean isLimpiarFiltro() {
        return (getTipoBusqueda() == TipoBusqueda.DINAMICA);
    }

    public TipoDespacho getDespacho() {
        if (despacho.getValor() != null) {
            return TipoDespacho.getEnum(Integer.parseInt(despacho.getValor()));
        }
        return TipoDespacho.NINGUNO;
    }

    public void setDespacho(TipoDespacho tipo) {
        despacho.setValor(tipo.getValue() + "");
    }

    public TipoOpcion getBonificacion() {
        if (bonificacion.getValor() != null) {
            return TipoOpcion.getEnum(Integer.parseInt(bonificacion.getValor()));
        }
        return TipoOpcion.NO;
    }

    public boolean isBonificacion() {
        return ("1".equals(bonificacion.getValor()));
    }

    public void setBonificacion(TipoOpcion opcion) {
        bonificacion.setValor(opcion.getValue() + "");
    }

    /**
     * Parses the stored percentage, so "12" gives 12.0. The value is not checked for range.
     */
    public Double getIVA() {
        if (iva.getValor() != null) {
            return Double.parseDouble(iva.getValor());
        }
        return (double) 12;
    }

    public void setIVA(Double valor) {
        iva.setValor(valor.toString());
    }

    /**
     * With an IVA of "12", this returns 12/100 + 1 = 1.12. It is fixed at load time.
     */
    public BigDecimal getIVAbig() {
        return bigiva;
    }

    /**
     * May return null, because the default packdescrip row has no value.
     */
    public String getPacksDescrip() {
        return packs.getValor();
    }

    public void setPacksDescrip(String descrip) {
        packs.setValor(descrip);
    }

    /**
     * Returns the raw comma-separated setting, or null when no remote server is configured.
     */
    public String getServerRemoto() {
        if (serveremoto.getValor() != null) {
            return serveremoto.getValor();
        }
        return null;
    }

    public void setServerRemoto(String server) {
        serveremoto.setValor(server);
    }

    /**
     * Set only while serveremoto is parsed during the load. It is "wsstarbusiness" when the
     * setting has just one part, and null when the setting is null.
     */
    public String getWebService() {
        return webservice;
    }

    public String getRemoteHost() {
        return remotehost;
    }

    public String getCodigoTab() {
        return codigotab;
    }

    public TipoOpcion getPrecioInEg() {
        if (precioineg.getValor() != null) {
            return TipoOpcion.getEnum(Integer.parseInt(precioineg.getValor()));
        }
        return TipoOpcion.NO;
    }

    /**
     * Same raw "1" comparison as isAgrupar. It is used alike by isFechaVen, isExistencia and
     * isBonificacion.
     */
    public boolean isPrecioInEg() {
        return ("1".equals(precioineg.getValor()));
    }

    public void setPrecioInEg(TipoOpcion opcion) {
        precioineg.setValor(opcion.getValue() + "");
    }

    public TipoOpcion getFechaVen() {
        if (fechaven.getValor() != null) {
            return TipoOpcion.getEnum(Integer.parseInt(fechaven.getValor()));
        }
        return TipoOpcion.NO;
    }

    public boolean isFechaVen() {
        return ("1".equals(fechaven.getValor()));
    }

    public void setFechaVen(TipoOpcion opcion) {
        fechaven.setValor(opcion.getValue() + "");
    }

    public TipoOrdenDet getOrdenDetalle() {
        if (ordendet.getValor() != null) {
            return TipoOrdenDet.getEnum(Integer.parseInt(ordendet.getValor()));
        }
        return TipoOrdenDet.NINGUNO;
    }

    public void setOrdenDetalle(TipoOrdenDet orden) {
        ordendet.setValor(orden.getValue() + "");
    }

    public TipoProduccion getProduccion() {
        if (produccion.getValor() != null) {
            return TipoProduccion.getEnum(Integer.parseInt(produccion.getValor()));
        }
        return TipoProduccion.NINGUNO;
    }

    public void setProduccion(TipoProduccion tipo) {
        produccion.setValor(tipo.getValue() + "");
    }

    public TipoValidacion getValidacion() {
        if (validacion.getValor() != null) {
            return TipoValidacion.getEnum(Integer.parseInt(validacion.getValor()));
        }
        return TipoValidacion.NINGUNO;
    }

    public void setValidacion(TipoValidacion tipo) {
        validacion.setValor(tipo.getValue() + "");
    }

    /**
     * These three values come from their rows at load time, or from the last call to setDBSincro.
     */
    public Integer getCodigoDB() {
        return codigodb;
    }

    public Integer getMaxTer() {
        return maxter;
    }

    public Integer getMaxReg() {
        return maxreg;
    }

    /**
     * Updates the in-memory values and then inserts three new CONSTANTE rows through DBM's
     * controller. Each call creates new rows and never edits existing ones, and a null argument
     * throws at toString before that value's row is inserted.
     */
    public void setDBSincro(Integer codigodb, Integer maxter, Integer maxreg) {
        this.codigodb = codigodb;
        this.maxter = maxter;
        this.maxreg = maxreg;
        DBM.getJpaController(Propiedades.class).create(new Propiedades(null, "codigodb", codigodb.toString(),
                TipoPropiedad.CONSTANTE, TipoGrupo.SISTEMA));
        DBM.getJpaController(Propiedades.class).create(new Propiedades(null, "maxter", maxter.toString(),
                TipoPropiedad.CONSTANTE, TipoGrupo.SISTEMA));
        DBM.getJpaController(Propiedades.class).create(new Propiedades(null, "maxreg", maxreg.toString(),
                TipoPropiedad.CONSTANTE, TipoGrupo.SISTEMA));
    }

    /**
     * Only meaningful after the load. It reports whether the stored update level is already at
     * DB_UPDATE or above.
     */
    public boolean isDBUpdate() {
        return isUpdate;
    }

    public static Sistema getInstance() {
        return instance;
    }

    /**
     * Compares the stored version with the dots removed to VERSION with the dots removed. For
     * example, a stored "1911071" matches VERSION 19.11.071. dbversion has to hold a numeric value
     * here, or parsing throws.
     */
    public boolean isVersion() {
        return (getDBVersion() == getIntVersion());
    }

    public Date getDate() {
        return date;
    }

    /**
     * Sets the client time first, so that a failed or empty query still leaves a usable date. The
     * return in the catch block still runs the finally block, which closes the entity manager.
     */
    public void setDate() {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        date = Calendar.getInstance().getTime(); // Tomada del cliente por defecto
        try {
            // A native query, so the result type comes from the database driver. The cast below
            // assumes that the driver returns a java.util.Date or a subclass of it.
            Query qr = em.createNativeQuery("SELECT CURRENT_DATE");
            Object result = qr.getSingleResult();
            if (result != null) {
                date = (Date) result;
            }
        } catch (Exception ex) {
            Logger.getLogger(Sistema.class.getName()).log(Level.SEVERE, null, ex);
            return;
        } finally {
            em.close();
        }
    }

    /**
     * Returns the database's current time as text. It returns null when the query fails or gives
     * no row, and the entity manager is closed on both paths.
     */
    public String getServerTime() {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        String time = null;
        try {
            Query qr = em.createNativeQuery("SELECT CURRENT_TIME");
            Object result = qr.getSingleResult();
            if (result != null) {
                time = result.toString();
            }
        } catch (Exception ex) {
            Logger.getLogger(Sistema.class.getName()).log(Level.SEVERE, null, ex);
            return time;
        } finally {
            em.close();
        }
        return time;
    }

    /**
     * Built during the load from the quantity decimals. Callers share this single object.
     */
    public Unidades getUnidad() {
        return unidad;
    }

    /**
     * True when the Unidades table has at least one row, because MAX over an empty table gives
     * null.
     */
    public boolean isUnidades() {
        return isunidades;
    }

    public boolean isDecimales() {
        return isdecimales;
    }

    /**
     * True when at least one article code casts to a number other than zero.
     */
    public boolean isCodArtNumerico() {
        return iscanumeric;
    }

    public boolean isDerivados() {
        return isderivados;
    }

    /**
     * Writes every in-memory setting row back through a new PropiedadesJpaController, which is the
     * step that makes setter changes persistent. dbversion and dbupdate are not written here:
     * dbversion is saved only during the load.
     */
    public void saveData() {
        JpaController jpacontroller = new PropiedadesJpaController(DBM.getEntityManagerFactory());
        jpacontroller.edit(empresa);
        jpacontroller.edit(decimalesp);
        jpacontroller.edit(decimalesc);
        jpacontroller.edit(metodocosto);
        jpacontroller.edit(pathimgpro);
        jpacontroller.edit(agruparp);
        jpacontroller.edit(familia);
        jpacontroller.edit(redondeop);
        jpacontroller.edit(codbar);
        jpacontroller.edit(categoria);
        jpacontroller.edit(existencia);
        jpacontroller.edit(series);
        jpacontroller.edit(busqueda);
        jpacontroller.edit(resoluciones);
        jpacontroller.edit(despacho);
        jpacontroller.edit(bonificacion);
        jpacontroller.edit(iva);
        jpacontroller.edit(packs);
        jpacontroller.edit(serveremoto);
        jpacontroller.edit(precioineg);
        jpacontroller.edit(pathinformes);
        jpacontroller.edit(fechaven);
        jpacontroller.edit(ordendet);
        jpacontroller.edit(produccion);
        jpacontroller.edit(validacion);
    }

    /**
     * Removes the dots from VERSION and parses the rest, so "19.11.071" becomes 1911071. The
     * Integer is unboxed to an int on return.
     */
    private int getIntVersion() {
        Integer value = Integer.valueOf(VERSION.replace(".", ""));
        return value;
    }

    /**
     * Removes any dots from the stored version before parsing. It throws if the row holds
     * non-numeric text.
     */
    private int getDBVersion() {
        Integer value = Integer.valueOf(dbversion.getValor().replace(".", ""));
        return value;
    }

    /**
     * Loads all SISTEMA rows, then fills in defaults, then saves the new rows, and only then
     * derives the date, unit and flags. The derived steps rely on the rows being non-null. On any
     * exception the method logs it and returns, so the steps after the failure do not run.
     */
    private void setPropiedades() {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            List<Propiedades> propiedadeslist = new ArrayList<>();
            // Assumes that no update is pending until the dbupdate row, or its absence on an
            // existing database, shows otherwise.
            isUpdate = true;
            codigotab = null;
            webservice = null;
            empresa = null;
            decimalesp = null;
            decimalesc = null;
            redondeop = null;
            dbversion = null;
            metodocosto = null;
            pathimgpro = null;
            pathinformes = null;
            agruparp = null;
            dbupdate = null;
            familia = null;
            codbar = null;
            categoria = null;
            existencia = null;
            series = null;
            busqueda = null;
            resoluciones = null;
            despacho = null;
            bonificacion = null;
            iva = null;
            packs = null;
            serveremoto = null;
            precioineg = null;
            fechaven = null;
            ordendet = null;
            produccion = null;
            validacion = null;
            codigodb = null;
            maxter = null;
            maxreg = null;
            // Only rows in the SISTEMA group are read. The switch keeps the last row when two rows
            // share a description, and skips descriptions it does not know.
            Query qr = em.createQuery("SELECT p FROM Propiedades p WHERE p.grupo = :grupo", Propiedades.class);
            qr.setParameter("grupo", TipoGrupo.SISTEMA.getValue());
            List<Propiedades> resultlist = qr.getResultList();
            for (Propiedades propiedad : resultlist) {
                switch (propiedad.getDescripcion()) {
                    case "empresa":
                        empresa = propiedad;
                        break;
                    case "version":
                        dbversion = propiedad;
                        // Parsed with no dot removal, so this row must hold plain digits. The
                        // installer's version string is stored in that form.
                        int value = Integer.parseInt(dbversion.getValor());
                        // Only a server raises the stored version, and only when the running
                        // VERSION is higher. For example, a stored 1910050 is rewritten to 1911071
                        // and saved at once through DBM's controller.
                        if (DBM.isServer()) {
                            if (getIntVersion() > value) {
                                dbversion.setValor(VERSION.replace(".", ""));
                                DBM.getJpaController(Propiedades.class).edit(dbversion);
                            }
                        }
                        break;
                    case "dbupdate":
                        dbupdate = propiedad;
                        // Parses the stored update level. For example, a stored "7" is below
                        // DB_UPDATE, which is 9, so isUpdate becomes false.
                        value = Integer.parseInt(dbupdate.getValor());
                        if (value < DB_UPDATE) {
                            isUpdate = false;
                        }
                        break;
                    case "decimalesp":
                        decimalesp = propiedad;
                        break;
                    case "decimalesc":
                        decimalesc = propiedad;
                        break;
                    case "metodocosto":
                        metodocosto = propiedad;
                        break;
                    case "pathimgpro":
                        pathimgpro = propiedad;
                        break;
                    case "pathinformes":
                        pathinformes = propiedad;
                        break;
                    case "agruparp":
                        agruparp = propiedad;
                        break;
                    case "redondeop":
                        redondeop = propiedad;
                        break;
                    case "famdescrip":
                        familia = propiedad;
                        break;
                    case "codbdescrip":
                        codbar = propiedad;
                        break;
                    case "catdescrip":
                        categoria = propiedad;
                        break;
                    case "existencia":
                        existencia = propiedad;
                        break;
                    case "series":
                        series = propiedad;
                        break;
                    case "busqueda":
                        busqueda = propiedad;
                        break;
                    case "resoluciones":
                        resoluciones = propiedad;
                        break;
                    case "despacho":
                        despacho = propiedad;
                        break;
                    case "bonificacion":
                        bonificacion = propiedad;
                        break;
                    case "iva":
                        iva = propiedad;
                        break;
                    case "packdescrip":
                        packs = propiedad;
                        break;
                    case "serveremoto":
                        serveremoto = propiedad;
                        // Splits a value such as "host, ws, tab" into remotehost "host",
                        // webservice "ws" and codigotab "tab". Each part is trimmed, and parts
                        // that are missing keep their earlier values.
                        if (serveremoto.getValor() != null) {
                            webservice = "wsstarbusiness";
                            String[] values = serveremoto.getValor().split(",");
                            if (values.length >= 1) {
                                remotehost = values[0].trim();
                            }
                            if (values.length >= 2) {
                                webservice = values[1].trim();
                            }
                            if (values.length >= 3) {
                                codigotab = values[2].trim();
                            }
                        }
                        break;
                    case "precioineg":
                        precioineg = propiedad;
                        break;
                    case "fechaven":
                        fechaven = propiedad;
                        break;
                    case "ordendet":
                        ordendet = propiedad;
                        break;
                    case "produccion":
                        produccion = propiedad;
                        break;
                    case "validacion":
                        validacion = propiedad;
                        break;
                    // These values are kept only as Integers, not as rows, so saveData never
                    // writes them.
                    case "codigodb":
                        codigodb = NsrTools.convertInteger(propiedad.getValor());
                        break;
                    case "maxter":
                        maxter = NsrTools.convertInteger(propiedad.getValor());
                        break;
                    case "maxreg":
                        maxreg = NsrTools.convertInteger(propiedad.getValor());
                        break;
                }
            }
            // From here on, each setting that no row supplied gets a new row with its default.
            // These new rows have no id yet and are queued in propiedadeslist, which is inserted
            // once the checks are done.
            if (empresa == null) { // Nombre Empresa
                empresa = new Propiedades(null, "empresa", null, TipoPropiedad.DATO, TipoGrupo.SISTEMA);
                propiedadeslist.add(empresa);
            }
            if (decimalesp == null) { // Decimales Precio
                decimalesp = new Propiedades(null, "decimalesp", "2", TipoPropiedad.CONSTANTE, TipoGrupo.SISTEMA);
                propiedadeslist.add(decimalesp);
            }
            if (decimalesc == null) { // Decimales Cantidad
                decimalesc = new Propiedades(null, "decimalesc", "0", TipoPropiedad.CONSTANTE, TipoGrupo.SISTEMA);
                propiedadeslist.add(decimalesc);
            }
            // This block has to run before the dbupdate block, which looks at whether dbversion
            // came from the database.
            if (dbversion == null) { // Versión de la Base de Datos
                dbversion = new Propiedades(null, "version", "19", TipoPropiedad.CONSTANTE, TipoGrupo.SISTEMA);
                // On a server with a newer build, the new row stores the running version, 1911071,
                // instead of "19". Clients keep "19".
                if (DBM.isServer() && getIntVersion() > 19) {
                    dbversion.setValor(VERSION.replace(".", ""));
                }
                propiedadeslist.add(dbversion);
            }
            // A fresh database, where the version row was also just created and has no id, gets
            // DB_UPDATE and needs no update. An existing database that lacks this row gets "0",
            // and isUpdate is cleared so that all update steps run.
            if (dbupdate == null) { // Actualizaciones de la Base de Datos
                dbupdate = new Propiedades(null, "dbupdate", DB_UPDATE.toString(), TipoPropiedad.CONSTANTE, TipoGrupo.SISTEMA);
                if (dbversion.getIdpropiedad() != null) {
                    dbupdate.setValor("0");
                    isUpdate = false;
                }
                propiedadeslist.add(dbupdate);
            }
            if (metodocosto == null) { // Tipo de Costo
                metodocosto = new Propiedades(null, "metodocosto", TipoMetodoCosto.PEPS.getValue() + "", TipoPropiedad.CONSTANTE, TipoGrupo.SISTEMA);
                propiedadeslist.add(metodocosto);
            }
            if (pathimgpro == null) { // Directorio de las Imagenes Productos
                pathimgpro = new Propiedades(null, "pathimgpro", "", TipoPropiedad.CONSTANTE, TipoGrupo.SISTEMA);
                propiedadeslist.add(pathimgpro);
            }
            if (agruparp == null) { // Agrupar Cantidades de Productos
                agruparp = new Propiedades(null, "agruparp", TipoOpcion.SI.getValue() + "", TipoPropiedad.CONSTANTE, TipoGrupo.SISTEMA);
                propiedadeslist.add(agruparp);
            }
            if (redondeop == null) { // Valor de Redondeo Precio
                redondeop = new Propiedades(null, "redondeop", "0", TipoPropiedad.CONSTANTE, TipoGrupo.SISTEMA);
                propiedadeslist.add(redondeop);
            }
            if (familia == null) { // Descripción de Familia
                familia = new Propiedades(null, "famdescrip", "Familia", TipoPropiedad.CONSTANTE, TipoGrupo.SISTEMA);
                propiedadeslist.add(familia);
            }
            if (codbar == null) { // Descripción de Código de Barra
                codbar = new Propiedades(null, "codbdescrip", null, TipoPropiedad.CONSTANTE, TipoGrupo.SISTEMA);
                propiedadeslist.add(codbar);
            }
            if (categoria == null) { // Descripción de Categoria
                categoria = new Propiedades(null, "catdescrip", "Categoria", TipoPropiedad.CONSTANTE, TipoGrupo.SISTEMA);
                propiedadeslist.add(categoria);
            }
            if (existencia == null) { // Control de Existencia
                existencia = new Propiedades(null, "existencia", TipoOpcion.NO.getValue() + "", TipoPropiedad.CONSTANTE, TipoGrupo.SISTEMA);
                propiedadeslist.add(existencia);
            }
            if (series == null) { // Tipo de ventas con Series
                series = new Propiedades(null, "series", TipoSerie.NINGUNO.getValue() + "", TipoPropiedad.CONSTANTE, TipoGrupo.SISTEMA);
                propiedadeslist.add(series);
            }
            if (busqueda == null) { // Tipo de Búsqueda
                busqueda = new Propiedades(null, "busqueda", TipoBusqueda.DINAMICA.getValue() + "", TipoPropiedad.CONSTANTE, TipoGrupo.SISTEMA);
                propiedadeslist.add(busqueda);
            }
            if (resoluciones == null) { // Tipo de Resoluciones
                resoluciones = new Propiedades(null, "resoluciones", TipoResolucion.NINGUNA.getValue() + "", TipoPropiedad.CONSTANTE, TipoGrupo.SISTEMA);
                propiedadeslist.add(resoluciones);
            }
            if (despacho == null) { // Control de Despacho
                despacho = new Propiedades(null, "despacho", TipoDespacho.NINGUNO.getValue() + "", TipoPropiedad.CONSTANTE, TipoGrupo.SISTEMA);
                propiedadeslist.add(despacho);
            }
            if (bonificacion == null) { // Activar Bonificación
                bonificacion = new Propiedades(null, "bonificacion", TipoOpcion.NO.getValue() + "", TipoPropiedad.CONSTANTE, TipoGrupo.SISTEMA);
                propiedadeslist.add(bonificacion);
            }
            if (iva == null) { // Valor de IVA.
                iva = new Propiedades(null, "iva", "12", TipoPropiedad.CONSTANTE, TipoGrupo.SISTEMA);
                propiedadeslist.add(iva);
            }
            if (packs == null) { // Descripción de Packs
                packs = new Propiedades(null, "packdescrip", null, TipoPropiedad.CONSTANTE, TipoGrupo.SISTEMA);
                propiedadeslist.add(packs);
            }
            if (serveremoto == null) { // Server Remoto para Sincronización DB
                serveremoto = new Propiedades(null, "serveremoto", null, TipoPropiedad.DATO, TipoGrupo.SISTEMA);
                propiedadeslist.add(serveremoto);
            }
            if (precioineg == null) {
                precioineg = new Propiedades(null, "precioineg", TipoOpcion.NO.getValue() + "", TipoPropiedad.CONSTANTE, TipoGrupo.SISTEMA);
                propiedadeslist.add(precioineg);
            }
            if (pathinformes == null) { // Directorio de los informes
                pathinformes = new Propiedades(null, "pathinformes", null, TipoPropiedad.CONSTANTE, TipoGrupo.SISTEMA);
                propiedadeslist.add(pathinformes);
            }
            if (fechaven == null) { // Activar Ingreso de la Fecha Vencimiento.
                fechaven = new Propiedades(null, "fechaven", TipoOpcion.NO.getValue() + "", TipoPropiedad.CONSTANTE, TipoGrupo.SISTEMA);
                propiedadeslist.add(fechaven);
            }
            if (ordendet == null) { // Orden del Detalle en Registros.
                ordendet = new Propiedades(null, "ordendet", TipoOrdenDet.NINGUNO.getValue() + "", TipoPropiedad.CONSTANTE, TipoGrupo.SISTEMA);
                propiedadeslist.add(ordendet);
            }
            if (produccion == null) { // Módulo de Producción.
                produccion = new Propiedades(null, "produccion", TipoProduccion.NINGUNO.getValue() + "", TipoPropiedad.CONSTANTE, TipoGrupo.SISTEMA);
                propiedadeslist.add(produccion);
            }
            if (validacion == null) { // Tipo de Validación.
                validacion = new Propiedades(null, "validacion", TipoValidacion.NINGUNO.getValue() + "", TipoPropiedad.CONSTANTE, TipoGrupo.SISTEMA);
                propiedadeslist.add(validacion);
            }
            // New rows are inserted only after every default has been decided. An empty list means
            // that every setting already existed.
            if (!propiedadeslist.isEmpty()) {
                JpaController jpacontroller = new PropiedadesJpaController(DBM.getEntityManagerFactory());
                for (Propiedades newpropiedad : propiedadeslist) {
                    jpacontroller.create(newpropiedad);
                }
            }
            // The server date is read after the defaults are saved. setDate opens and closes its
            // own entity manager.
            setDate();
            // The default unit takes the quantity decimals, so it must be built after decimalesc
            // has been loaded or created.
            unidad = new Unidades(0, "", "", (double) 1, getDecimalesCan());
            isunidades = false;
            // MAX over the unit ids returns null only when the table is empty, so the unit table
            // is not counted.
            qr = em.createQuery("SELECT MAX(u.idunidad) FROM Unidades u");
            if (qr.getSingleResult() != null) {
                isunidades = true;
            }
            isdecimales = false;
            // The sum of the unit decimals is null for an empty table, and then isdecimales stays
            // false even if decimalesc is above zero. For example, a sum of 0 with decimalesc "2"
            // sets it to true.
            qr = em.createQuery("SELECT SUM(u.decimales) FROM Unidades u");
            Object result = qr.getSingleResult();
            if (result != null) {
                Long cant = (Long) result;
                if (cant > 0 || getDecimalesCan() > 0) {
                    isdecimales = true;
                }
            }
            iscanumeric = false; // Código de artículo numérico.
            // A native MySQL-style cast of each article code to an unsigned number. The flag stays
            // false when the result is null or when every code casts to 0.
            qr = em.createNativeQuery("SELECT MAX(CAST(codigo AS UNSIGNED)) FROM productos WHERE DTYPE = ?1");
            qr.setParameter(1, "Articulos");
            result = qr.getSingleResult();
            if (result != null && !result.toString().equals("0")) {
                iscanumeric = true;
            }
            // COUNT always returns a row, so derived products exist exactly when the count is
            // above zero.
            qr = em.createQuery("SELECT COUNT(d) FROM Derivados d");
            Long count = (Long) qr.getSingleResult();
            isderivados = count > 0;
            // The IVA row holds plain decimal text, so "12" becomes 12/100 = 0.12 and then 1.12.
            // Dividing by 100 always terminates, so BigDecimal.divide does not throw here.
            bigiva = new BigDecimal(iva.getValor());
            bigiva = bigiva.divide(new BigDecimal("100"));
            bigiva = bigiva.add(BigDecimal.ONE);
        } catch (Exception ex) {
            Logger.getLogger(Sistema.class.getName()).log(Level.SEVERE, null, ex);
            return;
        } finally {
            em.close();
        }
    }
}
