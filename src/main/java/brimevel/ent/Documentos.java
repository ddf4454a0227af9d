/*
 * Persists a document definition: a description, an optional series, a Long correlativo, a maximum
 * number of detail lines, a print-document name, and type and state codes. Type and state are
 * stored as Integer columns. The accessors convert them to and from TipoDocumento and TipoEstado
 * through getValue and getEnum. JOINED inheritance keeps each subclass in its own table joined on
 * iddocumento. Equality and hashing use only that id.
 */
package brimevel.ent;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayEnum;
import nescer.table.ant.DisplayName;
import nescer.table.enu.TipoEstado;

import brimevel.enu.TipoDocumento;

@Entity
@Table(name = "documentos")
@Inheritance(strategy = InheritanceType.JOINED)
@XmlRootElement
@NamedQueries(
    @NamedQuery(name = "Documentos.findAll", query = "SELECT d FROM Documentos d ORDER BY d.descripcion")
)
public class Documentos implements Serializable {

    private static final long serialVersionUID = 1L;
    
    /**
     * No generation strategy is declared, so the caller must assign the id before persisting.
     */
    @Id
    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false)
    @Column(name = "iddocumento", nullable = false)
    protected Integer iddocumento;
    @NotNull(message = "Se debe especificar una descripción")
    @Basic(optional = false)
    @DisplayName(displayName = "Descripción", edit = true)
    @Column(name = "descripcion", nullable = false, length = 50)
    protected String descripcion;
    @Basic(optional = false)
    @DisplayName(displayName = "Serie", edit = true)
    @Column(name = "serie", nullable = true, length = 50)
    protected String serie;
    @NotNull(message = "Se debe especificar un correlativo")
    @Basic(optional = false)
    @DisplayName(displayName = "Correlativo", edit = true)
    @Column(name = "correlativo", nullable = false)
    private Long correlativo;
    /**
     * Holds the TipoDocumento numeric code rather than the enum; the enum-typed setTipo and
     * getTipo do the conversion.
     */
    @NotNull(message = "Se debe especificar un tipo de documento")
    @Basic(optional = false)
    @DisplayEnum(enumClass = TipoDocumento.class)
    @DisplayName(displayName = "Tipo Documento", edit = true)
    @Column(name = "tipo", nullable = false)
    private Integer tipo;
    @Basic(optional = false)
    @DisplayName(displayName = "Max. Lineas Detalle", edit = true)
    @Column(name = "maxlines", nullable = true)
    private Integer maxlines;
    /**
     * Holds the TipoEstado numeric code, converted in setEstado and getEstado.
     */
    @NotNull(message = "Se debe especificar un estado")
    @Basic(optional = false)
    @DisplayName(displayName = "Estado", edit = true)
    @DisplayEnum(enumClass = TipoEstado.class)
    @Column(name = "estado", nullable = false)
    private Integer estado;
    
    @Basic(optional = false)
    @DisplayName(displayName = "Documento de impresión", edit = true)
    @Column(name = "doco", nullable = true, length = 75)
    private String doco;

    public Documentos() {
    }

    public Documentos(Integer iddocumento) {
        this.iddocumento = iddocumento;
    }

    public Documentos(Integer iddocumento, String descripcion){
        this.iddocumento = iddocumento;
        this.descripcion = descripcion;
        this.correlativo = 0L;
        this.maxlines = 0;
    }

    public Integer getIddocumento() {
        return iddocumento;
    }

    public void setIddocumento(Integer iddocumento) {
        this.iddocumento = iddocumento;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public Long getCorrelativo() {
        return correlativo;
    }

    public void setCorrelativo(Long correlativo) {
        this.correlativo = correlativo;
    }
    
    public void setTipo(TipoDocumento tipo){
        // Stores the enum's numeric code; getValue is called on the argument, so it must not be
        // null.
        this.tipo = tipo.getValue();
    }

    public TipoDocumento getTipo(){
        // A missing code yields null rather than being passed to getEnum.
        if(tipo != null)
            return TipoDocumento.getEnum(tipo);
        return null;
    }
    
    public String getDoco(){
        return doco;
    }
    
    public void setDoco(String _doco){
        doco = _doco;
    }
    
    public void setEstado(TipoEstado tipo){
        this.estado = tipo.getValue();
    }

    public TipoEstado getEstado(){
        if(estado != null)
            return TipoEstado.getEnum(estado);
        return null;
    }
    
    public Integer getMaxLines(){
        // An absent limit reads as 0, so callers always receive a number.
        if(maxlines == null)
            return 0;
        return maxlines;
    }
    
    public void setMaxLines(Integer value){
        maxlines = value;
    }
    
    public String getFileName(){
        // Joins the lowercased description with the uppercased series, or with nothing when serie
        // is null. "Factura" with serie "a" gives "facturaA"; without a series it gives "factura".
        // descripcion must be non-null.
        return descripcion.toLowerCase() + (serie != null ? serie : "").toUpperCase();
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // The hash depends only on iddocumento, which keeps it consistent with equals.
        hash += (iddocumento != null ? iddocumento.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Documentos)) {
            return false;
        }
        Documentos other = (Documentos) object;
        if ((this.iddocumento == null && other.iddocumento != null) || (this.iddocumento != null && !this.iddocumento.equals(other.iddocumento))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Appends " Serie X" only when a series exists, giving "Factura Serie A" or plain
        // "Factura".
        String seriedoc = "";
        if(serie != null)
            seriedoc = " Serie " + serie;
        return descripcion + seriedoc;
    }
}
